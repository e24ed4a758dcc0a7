/*
 * Lists installed packages whose label or package name contains the search query, ignoring case,
 * sorted by label. The query is set at creation or through setLabel, and setLabel reloads the
 * list.
 */
package com.jalvoria.changelogviewer;

import android.content.Context;
import android.os.Bundle;

import com.jalvoria.changelogviewer.interfaces.Labeled;
import com.jalvoria.changelogviewer.interfaces.SortedArrayList;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfo;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfoCache;
import com.jalvoria.changelogviewer.util.NetworkUtils;

import java.util.List;
import java.util.Locale;

public class SearchResultsFragment extends AppActionsFragment implements Labeled {
	
	private String query;
	
	/**
	 * An empty query matches every package, since every string contains the empty string.
	 */
	public SearchResultsFragment() {
		query = "";
	}
	
	/**
	 * Empty arguments are attached before the fragment is handed out. A null query leaves the
	 * empty default.
	 */
	public static SearchResultsFragment newInstance(String query) {
		SearchResultsFragment f = new SearchResultsFragment();
		
        Bundle args = new Bundle();
        f.setArguments(args);
		
        if (query != null)
			f.query = query;
		
		return f;
	}

	@Override
	public void setLabel(String newQuery) {
		// A null query becomes empty, which shows all packages.
		if (newQuery == null)
			newQuery = "";
		query = newQuery;
		reload();
	}
	
	@Override
	public String getLabel() {
		return query;
	}

	@Override
	protected List loadItems(Context context) {
		SortedArrayList filtered = new SortedArrayList(NetworkUtils.labelComparator);
		for (LocalPInfo pinfo : (List<LocalPInfo>) LocalPInfoCache.getInstalledPInfos(context)) {
			// Lowercased with the default locale, like the fields below, so case differences do
			// not block a match.
			String lowerCaseQuery = query.toLowerCase(Locale.getDefault());
			// A match on the label is checked first, then on the package name. For example, the
			// query "CAM" matches the label "Camera". Each package is inserted at most once,
			// because the checks are an if-else.
			if (pinfo.getLabel().toLowerCase(Locale.getDefault()).contains(lowerCaseQuery))
				filtered.insertSorted(pinfo);
			else if (pinfo.getPackageName().toLowerCase(Locale.getDefault()).contains(lowerCaseQuery))
				filtered.insertSorted(pinfo);
		}
		// insertSorted places each item by label as it goes, so the list needs no sort at the end.
		return filtered;
	}
}
