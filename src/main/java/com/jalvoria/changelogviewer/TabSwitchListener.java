/*
 * Maps the action bar tabs onto navigation items. The installed tab selects item 0 and the
 * observed tab selects item 1, through the activity's NavigationListener. Unselect and reselect do
 * nothing.
 */
package com.jalvoria.changelogviewer;

import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.ActionBar.TabListener;

class TabSwitchListener implements TabListener {
	final MainActivity activity;
	final Tab installedTab;
	final Tab observedTab;
	
	TabSwitchListener(MainActivity activity, Tab installedTab, Tab observedTab) {
		this.activity = activity;
		this.installedTab = installedTab;
		this.observedTab = observedTab;
	}
	
	@Override
	public void onTabSelected(Tab t, FragmentTransaction ft) {
		if (t == installedTab) {
			// The navigation handler is called directly, so a tab switch and a navigation pick
			// take the same path.
			activity.navigationListener.onNavigationItemSelected(0, 0);
		} else if (t == observedTab) {
			activity.navigationListener.onNavigationItemSelected(1, 1);
		}
	}
	
	@Override
	public void onTabUnselected(Tab t, FragmentTransaction ft) {
	}
	
	@Override
	public void onTabReselected(Tab t, FragmentTransaction ft) {
	}
}
