/*
 * Stand-in for the Market API's request context (device, Android id), which a session sends with
 * its requests. The local catalog answers every device alike, so the values are not kept.
 */
package com.gc.android.market.api.model;

public class Market$RequestContext {
	public Market$RequestContext setDeviceAndSdkVersion(String deviceAndSdkVersion) {
		return this;
	}

	public Market$RequestContext setAndroidId(String androidId) {
		return this;
	}
}
