/*
 * Handles the dismiss tap on the update-check banner. It cancels the running batch check, slides
 * the banner out and hides it, then asks the activity to refresh its package lists.
 */
package com.jalvoria.changelogviewer;

import android.view.View;
import android.widget.LinearLayout;

import com.jalvoria.changelogviewer.layout.PanelAnimations;
import com.jalvoria.changelogviewer.util.BatchTask;

class BannerDismissListener implements View.OnClickListener {
	final MainActivity activity;
	final BatchTask checkTask;
	final LinearLayout bannerLayout;
	
	BannerDismissListener(MainActivity activity, BatchTask checkTask, LinearLayout bannerLayout) {
		this.activity = activity;
		this.checkTask = checkTask;
		this.bannerLayout = bannerLayout;
	}
	
	@Override
	public void onClick(View v) {
		// The check is cancelled before the refresh, so the refresh does not run alongside the
		// check.
		checkTask.cancel();
        bannerLayout.startAnimation(PanelAnimations.slideOutToBottom);
        bannerLayout.setVisibility(View.GONE);
        
        activity.refreshPackages();
	}
}
