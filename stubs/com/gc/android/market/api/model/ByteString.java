/*
 * Stand-in for the protocol buffer byte string in which the Market API hands over image data: a
 * holder of bytes.
 */
package com.gc.android.market.api.model;

public class ByteString {
	private final byte[] bytes;

	public ByteString(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] toByteArray() {
		return bytes.clone();
	}
}
