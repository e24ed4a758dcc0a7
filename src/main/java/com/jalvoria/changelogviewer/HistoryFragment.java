/*
 * Lists installed apps with the most recently installed or updated first, by sorting the installed
 * list on install date, descending.
 */
package com.jalvoria.changelogviewer;

import android.content.Context;

import com.jalvoria.changelogviewer.pinfo2.LocalPInfo;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfoCache;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Installed apps, the most recently installed or updated first.
 */
public class HistoryFragment extends AppActionsFragment {

	private static final Comparator newestFirst = new Comparator() {
		@Override
		public int compare(Object a, Object b) {
			// b is compared to a, the reverse of the natural date order, so later dates come
			// first.
			return ((LocalPInfo) b).getInstallDate().compareTo(((LocalPInfo) a).getInstallDate());
		}
	};

	@Override
	protected List loadItems(Context context) {
		List items = LocalPInfoCache.getInstalledPInfos(context);
		// Sorts the list from LocalPInfoCache in place, on the reload's worker thread.
		Collections.sort(items, newestFirst);
		return items;
	}
}
