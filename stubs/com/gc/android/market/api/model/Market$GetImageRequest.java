/*
 * Stand-in for the Market API's image request (its server can't be had). Its builder is the
 * request itself. The catalog holds one icon per app, so usage and image id choose nothing.
 */
package com.gc.android.market.api.model;

public class Market$GetImageRequest {
	private String appId;

	public static Market$GetImageRequest newBuilder() {
		return new Market$GetImageRequest();
	}

	/** "v2:<package>:1:<version code>" */
	public Market$GetImageRequest setAppId(String appId) {
		this.appId = appId;
		return this;
	}

	public Market$GetImageRequest setImageUsage(Market$GetImageRequest$AppImageUsage usage) {
		return this;
	}

	public Market$GetImageRequest setImageId(String imageId) {
		return this;
	}

	public Market$GetImageRequest build() {
		return this;
	}

	public String getAppId() {
		return appId;
	}
}
