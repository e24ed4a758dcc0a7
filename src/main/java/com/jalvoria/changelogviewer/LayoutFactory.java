package com.jalvoria.changelogviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Below Honeycomb, creates the options menu's item views itself and turns their text white.
 */
class LayoutFactory implements LayoutInflater.Factory {

	final MainActivity activity;

	LayoutFactory(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		if (name.equals("com.android.internal.view.menu.IconMenuItemView")) {
			try {
				View view = activity.getLayoutInflater().createView(name, null, attrs);
				// The menu sets its own text colour after inflating, so the colour is set later.
				view.post(new TextColorRunnable(this, view));
				return view;
			} catch (Exception e) {
				Logger.logError("Menu item view failed", e);
			}
		}
		return null;
	}
}
