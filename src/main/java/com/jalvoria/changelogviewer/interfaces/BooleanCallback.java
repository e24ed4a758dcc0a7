/*
 * Callback that receives a single boolean result through onValue.
 */
package com.jalvoria.changelogviewer.interfaces;

public interface BooleanCallback {
	void onValue(boolean value);
}
