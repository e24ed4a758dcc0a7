package com.jalvoria.changelogviewer;

import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.ActionBar.TabListener;

class TabSwitchListener implements TabListener {
	final MainActivity activity;
	final Tab tab;
	final Tab tab1;
	
	TabSwitchListener(MainActivity activity, Tab tab, Tab tab1) {
		this.activity = activity;
		this.tab = tab;
		this.tab1 = tab1;
	}
	
	@Override
	public void onTabSelected(Tab t, FragmentTransaction ft) {
		// Tabs are matched by identity, and positions double as item ids. Other tabs are ignored.
		if (t == tab) {
			activity.navigationListener.onNavigationItemSelected(0, 0);
		} else if (t == tab1) {
			activity.navigationListener.onNavigationItemSelected(1, 1);
		}
	}
	
	/**
	 * Unselect and reselect need no action, since selection alone drives navigation.
	 */
	@Override
	public void onTabUnselected(Tab t, FragmentTransaction ft) {
	}
	
	@Override
	public void onTabReselected(Tab t, FragmentTransaction ft) {
	}
}
