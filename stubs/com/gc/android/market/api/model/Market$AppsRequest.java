/*
 * Stand-in for the Market API's app search request (its server can't be had). Its builder is the
 * request itself. The query is words to search for, or "pname:<package>" to look one package up.
 */
package com.gc.android.market.api.model;

public class Market$AppsRequest {
	private String query = "";

	public static Market$AppsRequest newBuilder() {
		return new Market$AppsRequest();
	}

	public Market$AppsRequest setQuery(String query) {
		this.query = query;
		return this;
	}

	public Market$AppsRequest build() {
		return this;
	}

	public String getQuery() {
		return query;
	}
}
