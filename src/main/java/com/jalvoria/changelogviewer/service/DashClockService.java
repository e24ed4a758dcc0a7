/*
 * A DashClock extension that counts available updates that are not skipped, across installed and
 * observed packages. It publishes that count, or hides itself when the count is zero. The click
 * intent's action tells MainActivity which list to open.
 */
package com.jalvoria.changelogviewer.service;

import android.content.Intent;

import com.jalvoria.changelogviewer.MainActivity;
import com.jalvoria.changelogviewer.R;
import com.jalvoria.changelogviewer.pinfo2.AbstractPInfo;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfo;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfoCache;
import com.jalvoria.changelogviewer.pinfo2.ObservedPInfo;
import com.jalvoria.changelogviewer.pinfo2.ObservedPInfoStore;
import com.jalvoria.changelogviewer.pinfo2.SkipUpdateInformation;
import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;

import org.apache.commons.collections15.iterators.IteratorChain;

public class DashClockService extends DashClockExtension {

	@Override
	protected void onInitialize(boolean isReconnect) {
		super.onInitialize(isReconnect);
		// The data is refreshed again each time the screen turns on.
		setUpdateWhenScreenOn(true);
	}

	@Override
	protected void onUpdateData(int reason) {
		// IteratorChain walks the installed infos first, then the observed ones, as one sequence
		// without building a combined list.
		IteratorChain<AbstractPInfo> unifiedPInfos = new IteratorChain<AbstractPInfo>(
				LocalPInfoCache.getInstalledPInfos(this).iterator(),
				ObservedPInfoStore.getAll().iterator());
		
		int numUpdates = 0;
		boolean hasLocalUpdates = false;
		boolean hasObservedUpdates = false;
		
		while(unifiedPInfos.hasNext()) {
			final AbstractPInfo pinfo = unifiedPInfos.next();
			
			// Only entries with an update available and no skip set are counted.
			if(pinfo.getUpdateState() == AbstractPInfo.UpdateState.UpdateAvailable 
			&& pinfo.getSkipState() == SkipUpdateInformation.SkipState.noSkipping) {
				numUpdates++;
				
				// The two instanceof checks are separate, so each flag is set on its own.
				if(pinfo instanceof LocalPInfo) {
					hasLocalUpdates = true;
				} 
				if(pinfo instanceof ObservedPInfo) {
					hasObservedUpdates = true;
				}
			}
		}
		
		if(numUpdates > 0) {
			// The mixed action is the default. For example, 2 local updates and 1 observed update
			// give a count of 3, both flags true, and show_updates. Only local updates give
			// show_updates_local.
			String action = "show_updates";
			
			if(hasLocalUpdates && !hasObservedUpdates) {
				action = "show_updates_local";
				
			} else if(!hasLocalUpdates && hasObservedUpdates) {
				action = "show_updates_observed";
			}
			
			Intent intent = new Intent(this, MainActivity.class);
			intent.setAction(action);
			
			String status = String.valueOf(numUpdates);
			// numUpdates picks the plural form and also fills in the number, so 1 and 3 read
			// differently.
			String expandedTitle = getResources().getQuantityString(
					R.plurals.notificationTextUpdates, 
					numUpdates, 
					numUpdates);

			publishUpdate(new ExtensionData()
					.visible(true)
					.icon(R.drawable.ic_dashclock)
					.status(status)
					.expandedTitle(expandedTitle)
					.expandedBody(getString(R.string.app_name))
					.clickIntent(intent));
		} else {
			
			// Hide extension
			publishUpdate(null);
		}
	}

}
