/*
 * Recent-search suggestion provider that stores queries only; the preference screen clears its
 * history through the same authority and mode.
 */
package com.jalvoria.changelogviewer;

import android.content.SearchRecentSuggestionsProvider;

public class SearchHistoryProvider extends SearchRecentSuggestionsProvider  {
	public SearchHistoryProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}

	public static final String AUTHORITY = "com.jalvoria.changelogviewer";
	public static final int MODE = DATABASE_MODE_QUERIES;
}
