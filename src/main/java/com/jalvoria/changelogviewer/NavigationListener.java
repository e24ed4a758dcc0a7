/*
 * Switches the main view pager between adapters when a navigation item is picked. The first
 * selection opens the page named by the launch intent and attaches the title strip. Later
 * selections keep the current index, capped to the new adapter's last page. Each selection then
 * refreshes packages, the options menu and the titles.
 */
package com.jalvoria.changelogviewer;

import android.annotation.SuppressLint;

import com.actionbarsherlock.app.ActionBar.OnNavigationListener;

class NavigationListener implements OnNavigationListener {
	
	final MainActivity activity;
	final PagerAdapterBase[] pages;
	
	/**
	 * Set to true in the constructor and cleared after the first selection, so the intent's page
	 * is applied once.
	 */
	boolean firstSelection;
	
	NavigationListener(MainActivity activity, PagerAdapterBase[] pages) {
		this.activity = activity;
		this.pages = pages;
		firstSelection = true;
	}
	
	@Override
	@SuppressLint("NewApi")
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// The index is read before the adapter swap, because setAdapter replaces the pager's
		// content.
		int index = activity.viewPager.getCurrentItem();
		activity.currentPage = pages[itemPosition];
		activity.viewPager.setAdapter(activity.currentPage);
		if (!firstSelection) {
			// Caps the index to the last page: for example, index 4 with a 4-page adapter becomes
			// 3.
			index = Math.min(index, activity.currentPage.getCount() - 1);
			activity.viewPager.setCurrentItem(index, false);
			
			// The title strip is moved to the new index by hand, since no scroll takes place.
			activity.pagerTitles.onPageScrolled(index, 0.0f, 0);
		} else {
			// The intent's page is applied only on the first selection.
			activity.viewPager.setCurrentItem(activity.getPageIndexFromIntent(activity.getIntent()), false);
			
			activity.pagerTitles.setViewPager(activity.viewPager);
			
			firstSelection = false;
		}
		
		activity.refreshPackages();
		activity.invalidateOptionsMenu();
		activity.pagerTitles.invalidate();
		
		return true;
	}
}
