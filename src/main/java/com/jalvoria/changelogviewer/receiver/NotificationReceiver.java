/*
 * Handles the actions sent from notifications: skip one app's update, mark one or all observed
 * apps as seen, or clear all notifications. Each action string is checked on its own. Notification
 * 0 is cancelled after every broadcast, whatever its action.
 */
package com.jalvoria.changelogviewer.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvoria.changelogviewer.cache.CacheFactory;
import com.jalvoria.changelogviewer.cache.ChangelogDatabase;
import com.jalvoria.changelogviewer.history.HistoryManager;
import com.jalvoria.changelogviewer.pinfo2.ChangeEntry;
import com.jalvoria.changelogviewer.pinfo2.ObservedPInfoStore;
import com.jalvoria.changelogviewer.pinfo2.SkipUpdateInformation;

public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Skip updates of one app
		if("skip_app".equals(intent.getAction())) {
			String packageName = intent.getStringExtra("packageName");
			ChangeEntry entry = HistoryManager.getInstance(context).getLatest(packageName);
			// The skip record is built from the newest history entry and stored under the package
			// name in the skipped cache.
			SkipUpdateInformation skipInformation = SkipUpdateInformation.fromChangeEntry( entry);
			
			CacheFactory.getSkippedCache(context).put(packageName, skipInformation);
		}
		
		// Mark one app as seen
		if("mark_observed_app_seen".equals(intent.getAction())) {
			final String packageName = intent.getStringExtra("packageName");
			ChangeEntry latest = HistoryManager.getInstance(context).getLatest(packageName);
			// A package with no history entry is not marked.
			if(latest != null) {
				int version = latest.getVersionCode();
				
				ChangelogDatabase versionCodes = CacheFactory.getVersionCodeStore(context);
				// Stores the newest known version code as seen. The save persists it.
				versionCodes.put(packageName, version);
				// Without save, the put would change only the in-memory store.
				versionCodes.save();
			}
		}

		// Mark all observed apps as seen
		if("mark_all_observed_apps_seen".equals(intent.getAction())) {
			// All observed apps are stored at once, with no lookup for each package.
			ObservedPInfoStore.persistAll(context);
		}
		
		// Remove all notifications
		if("remove_all_notifications".equals(intent.getAction())) {
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		}
			
		// clear this notification
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
	}

}
