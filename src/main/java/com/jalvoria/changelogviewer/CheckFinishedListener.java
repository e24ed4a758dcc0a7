/*
 * Runs once the update check's batch finishes. It hides the progress banner, stores the finish
 * time under "pref_lastCheck" in the default preferences, records the check in AppSettings and
 * refreshes the activity's package lists.
 */
package com.jalvoria.changelogviewer;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import com.jalvoria.changelogviewer.interfaces.ItemCallback;
import com.jalvoria.changelogviewer.layout.PanelAnimations;
import com.jalvoria.changelogviewer.util.AppSettings;

class CheckFinishedListener implements ItemCallback {
	
	final MainActivity activity;
	final LinearLayout bannerLayout;
	
	CheckFinishedListener(MainActivity activity, LinearLayout bannerLayout) {
		this.activity = activity;
		this.bannerLayout = bannerLayout;
	}
	
	@Override
	public void accept(Object param) {
		// The payload carries no data; the cast to Void only succeeds for null.
		onCheckFinished((Void) param);
	}
	
	public void onCheckFinished(Void nothing) {
		bannerLayout.startAnimation(PanelAnimations.slideOutToBottom);
        bannerLayout.setVisibility(View.GONE);
        
        SharedPreferences prefs = PreferenceManager
        .getDefaultSharedPreferences(activity.getBaseContext());
		SharedPreferences.Editor ed = prefs.edit();
		
		// update the last check time only after the tasks have finished.
		ed.putLong("pref_lastCheck", System.currentTimeMillis());
		// commit writes synchronously, so the new timestamp is stored before
		// AppSettings.recordCheck and the refresh run.
		ed.commit();
		
		AppSettings.recordCheck(activity);
		
		activity.refreshPackages();
	}
}
