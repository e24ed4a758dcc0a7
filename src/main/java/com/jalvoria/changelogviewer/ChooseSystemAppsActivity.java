/*
 * Builds a checkable list of installed system apps and keeps each check mark in step with the
 * system-app whitelist store. onCreate reads the apps from the package manager, sorts them by
 * label and checks the rows whose package is stored. Each tap then writes or removes that package
 * at once. Leaving the screen clears LocalPInfoCache so the installed lists pick up the change.
 */
package com.jalvoria.changelogviewer;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.jalvoria.changelogviewer.cache.CacheFactory;
import com.jalvoria.changelogviewer.cache.ChangelogDatabase;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfo;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfoCache;
import com.jalvoria.changelogviewer.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the installed system apps by label. The checked ones are kept in the system-app
 * whitelist, which LocalPInfoCache lists although other system apps are left out.
 */
public class ChooseSystemAppsActivity extends SherlockListActivity {
	private ChangelogDatabase whitelist;
	private final List<LocalPInfo> systemApps = new ArrayList<LocalPInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.choose_system_apps_title);
		// Entries map a package name to Boolean.TRUE; only the presence of a key counts as
		// checked.
		whitelist = CacheFactory.getSystemAppWhitelist(this);

		PackageManager pm = getPackageManager();
		for (ApplicationInfo info : pm.getInstalledApplications(0)) {
			// A mask test that keeps apps whose flags contain the system bit, whatever other bits
			// are set.
			if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
				// Only the package name and label are filled in, since the rows show just label,
				// package and icon.
				systemApps.add(new LocalPInfo(info.packageName, info.loadLabel(pm).toString(),
						null, 0, null, true));
			}
		}
		// The sort must come before the adapter and the check loop, because list positions index
		// systemApps.
		Collections.sort(systemApps, NetworkUtils.labelComparator);

		ListView list = getListView();
		// Multiple choice makes the ListView track each row's checked state, which onListItemClick
		// reads back.
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		setListAdapter(new SystemAppAdapter(this, systemApps));
		for (int i = 0; i < systemApps.size(); i++) {
			// Row i is checked when the package at systemApps index i has a whitelist entry.
			list.setItemChecked(i, whitelist.get(systemApps.get(i).getPackageName()) != null);
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		String packageName = systemApps.get(position).getPackageName();
		// The ListView has already toggled the row when this runs, so isItemChecked gives the new
		// state.
		if (list.isItemChecked(position)) {
			whitelist.put(packageName, Boolean.TRUE);
		} else {
			whitelist.remove(packageName);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The installed list is built again with the changed whitelist.
		LocalPInfoCache.invalidate();
	}
}
