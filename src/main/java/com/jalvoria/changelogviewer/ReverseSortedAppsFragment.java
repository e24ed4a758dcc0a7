/*
 * Lists installed packages in descending sort-name order, using the row actions and adapter from
 * AppActionsFragment.
 */
package com.jalvoria.changelogviewer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvoria.changelogviewer.pinfo2.LocalPInfo;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfoCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReverseSortedAppsFragment extends AppActionsFragment {
	
	/**
	 * Static, so one comparator serves every instance.
	 */
	private static Comparator reverseNameComparator = new ReverseNameComparator();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	protected List loadItems(Context context) {
		// The cached list is copied first, so sorting reorders only this copy, not the list the
		// cache returns.
		List<LocalPInfo> items = new ArrayList<LocalPInfo>(LocalPInfoCache.getInstalledPInfos(context));
		Collections.sort(items, reverseNameComparator);

		return items;
	}
}
