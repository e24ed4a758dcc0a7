/*
 * Stand-in for the Market API's image response (its server can't be had): the bytes of the icon
 * file the catalog names.
 */
package com.gc.android.market.api.model;

public class Market$GetImageResponse {
	private final ByteString imageData;

	public Market$GetImageResponse(ByteString imageData) {
		this.imageData = imageData;
	}

	public ByteString getImageData() {
		return imageData;
	}
}
