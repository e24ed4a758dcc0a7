/*
 * Stand-in for the Market API's app search response (its server can't be had): the catalog's apps
 * that matched the request.
 */
package com.gc.android.market.api.model;

import java.util.List;

public class Market$AppsResponse {
	private final List<Market$App> apps;

	public Market$AppsResponse(List<Market$App> apps) {
		this.apps = apps;
	}

	public List<Market$App> getAppList() {
		return apps;
	}
}
