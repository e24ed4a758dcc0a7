/*
 * Click listener that keeps the ScrollableButtonBar it was built with in a package-visible field.
 */
package com.jalvoria.changelogviewer.layout;

import android.view.View;

class BarClickListener implements View.OnClickListener {
	final ScrollableButtonBar scrollBar;
	
	BarClickListener(ScrollableButtonBar scrollBar) {
		this.scrollBar = scrollBar;
	}
	
	@Override
	public void onClick(View v) {
	}
}
