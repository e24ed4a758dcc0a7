package com.jalvoria.changelogviewer;

import android.view.View;

import com.jalvoria.changelogviewer.layout.ScrollableButtonBar;

/**
 * Told by a PInfoAdapter when a row button is clicked and when a row's button bar opens.
 */
public interface PInfoActionListener {
	void onItemAction(View view, Object item, int action);

	void onBarAction(ScrollableButtonBar bar, Object item);
}
