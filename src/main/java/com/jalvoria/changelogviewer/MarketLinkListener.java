/*
 * Click handler that opens the market page for the activity's own package name.
 */
package com.jalvoria.changelogviewer;

import android.view.View;

import com.jalvoria.changelogviewer.util.NetworkUtils;

/**
 * Opens the market page of this app.
 */
class MarketLinkListener implements View.OnClickListener {
	final PremiumMigrateActivity activity;
	
	MarketLinkListener(PremiumMigrateActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// Uses the running app's package name, so the link points at whichever build is installed.
		activity.startActivity(NetworkUtils.getMarketIntent(activity.getPackageName()));
	}
}
