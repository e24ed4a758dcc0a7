package com.jalvoria.changelogviewer;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * Turns the view's text white. The view must be a TextView, or run throws ClassCastException.
 */
class TextColorRunnable implements Runnable {
	
	final TextHighlighter owner;
	final View view;
	
	TextColorRunnable(TextHighlighter owner, View view) {
		this.owner = owner;
		this.view = view;
	}
	
	@Override
	public void run() {
		((TextView) view).setTextColor(Color.WHITE);
	}
}
