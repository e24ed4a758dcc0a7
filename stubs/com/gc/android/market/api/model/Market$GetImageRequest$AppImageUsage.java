/*
 * Stand-in for the Market API's kinds of app image (its server can't be had): the local catalog
 * holds icons only.
 */
package com.gc.android.market.api.model;

public enum Market$GetImageRequest$AppImageUsage {
	ICON
}
