/*
 * Callback interface that hands one item, typed only as Object, to accept.
 */
package com.jalvoria.changelogviewer.interfaces;

public interface ItemCallback {
	void accept(Object item);
}
