/*
 * Collapses the history pane in the main activity. It zeroes the pane's layout weight, makes the
 * shadow view fully transparent and withdraws the history fragment's options menu.
 */
package com.jalvoria.changelogviewer;

import android.view.View;
import android.widget.LinearLayout;

import com.nineoldandroids.view.ViewHelper;

class HideShadowRunnable implements Runnable {
	
	final MainActivity activity;
	
	HideShadowRunnable(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		View shadow = activity.findViewById(R.id.shadow);
		
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)activity.historyLayout.getLayoutParams();
		// With weight 0, the pane gets no share of the parent LinearLayout's spare space.
		layoutParams.weight = 0.0f;
		activity.historyLayout.setLayoutParams(layoutParams);
		
		ViewHelper.setAlpha(shadow, 0.0f);
		activity.historyFragment.setHasOptionsMenu(false);
	}
}
