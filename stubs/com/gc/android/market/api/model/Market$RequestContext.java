/*
 * Stand-in for the Market API's request context (device, Android id, user language), which a
 * session sends with its requests. The local catalog answers every device alike, so the device
 * values are not kept; the user language is, as the catalog's recent changes may come in it.
 */
package com.gc.android.market.api.model;

public class Market$RequestContext {
	private String userLanguage;

	public Market$RequestContext setDeviceAndSdkVersion(String deviceAndSdkVersion) {
		return this;
	}

	public Market$RequestContext setAndroidId(String androidId) {
		return this;
	}

	public Market$RequestContext setUserLanguage(String userLanguage) {
		this.userLanguage = userLanguage;
		return this;
	}

	public String getUserLanguage() {
		return userLanguage;
	}
}
