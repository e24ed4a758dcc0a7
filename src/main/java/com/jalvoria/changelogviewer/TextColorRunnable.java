/*
 * Sets the text colour of the given view to white when run. The view must be a TextView, or the
 * cast throws.
 */
package com.jalvoria.changelogviewer;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

class TextColorRunnable implements Runnable {
	
	final LayoutFactory owner;
	final View view;
	
	TextColorRunnable(LayoutFactory owner, View view) {
		this.owner = owner;
		this.view = view;
	}
	
	@Override
	public void run() {
		((TextView) view).setTextColor(Color.WHITE);
	}
}
