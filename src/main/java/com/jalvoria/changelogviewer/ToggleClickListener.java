/*
 * Toggles the main screen between the first and second adapter sets when the button is tapped,
 * then labels the button with the adapter now shown.
 */
package com.jalvoria.changelogviewer;

import android.view.View;
import android.widget.Button;

class ToggleClickListener implements View.OnClickListener {
	
	final MainActivity activity;
	final PagerAdapterBase[] pages;
	final Button button;
	
	ToggleClickListener(MainActivity activity, PagerAdapterBase[] pages, Button button) {
		this.activity = activity;
		this.pages = pages;
		this.button = button;
	}

	@Override
	public void onClick(View v) {
		if (activity.currentPage == pages[0]) {
			activity.selectNavigationItem(1);
		} else {
			activity.selectNavigationItem(0);
		}
		// Read after the selection, so the button shows the adapter that is now current.
		button.setText(activity.currentPage.toString());
	}
}
