/*
 * Checks off the UI thread whether any package has an unskipped update. The installed list is
 * checked when the installed pages are shown, and the observed store otherwise. It stops at the
 * first hit and then sets the activity's update icon unless it was cancelled.
 */
package com.jalvoria.changelogviewer;

import android.content.Context;
import android.os.AsyncTask;

import com.jalvoria.changelogviewer.pinfo2.AbstractPInfo;
import com.jalvoria.changelogviewer.pinfo2.AbstractPInfo.UpdateState;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfoCache;
import com.jalvoria.changelogviewer.pinfo2.ObservedPInfoStore;
import com.jalvoria.changelogviewer.pinfo2.SkipUpdateInformation.SkipState;

import java.util.List;

class UpdateCheckTask extends AsyncTask<Context, Void, Boolean> {
	
	final MainActivity activity;
	
	UpdateCheckTask(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected Boolean doInBackground(Context... contexts) {
		// The context passed to execute is used only for the installed-package lookup.
		List<AbstractPInfo> checkList = (activity.currentPage == activity.installedPages) ? LocalPInfoCache.getInstalledPInfos(contexts[0]) :
			ObservedPInfoStore.getAll();
		for (AbstractPInfo pinfo : checkList) {
			// A skipped update does not count. The loop returns true on the first package that has
			// an update and no skip.
			if (pinfo.getUpdateState() == UpdateState.UpdateAvailable && pinfo.getSkipState() == SkipState.noSkipping)
				return true;
		}
		
		return false;
	}

	@Override
	protected void onPostExecute(Boolean hasUpdates) {
		showResult(hasUpdates);
	}

	protected void showResult(Boolean hasUpdates) {
		// A cancelled task does not change the icon.
		if (!isCancelled()) {
			activity.setUpdateIcon(hasUpdates);
		}
	}
}
