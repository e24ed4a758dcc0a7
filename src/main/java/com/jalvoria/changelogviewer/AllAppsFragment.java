/*
 * Supplies the list fragment's rows as every observed package, sorted with the shared default
 * comparator, and turns on fast scrolling for the list.
 */
package com.jalvoria.changelogviewer;

import android.content.Context;
import android.os.Bundle;

import com.jalvoria.changelogviewer.pinfo2.ObservedPInfoStore;
import com.jalvoria.changelogviewer.util.NetworkUtils;

import java.util.Collections;
import java.util.List;

public class AllAppsFragment extends PInfoListFragment {		
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		getListView().setFastScrollEnabled(true);
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	protected List loadItems(Context context) {
		List items = ObservedPInfoStore.getAll();
		// Collections.sort reorders the given list in place, so the same list object is returned.
		Collections.sort(items, NetworkUtils.defaultComparator);
		
		return items;
	}
}
