package com.jalvoria.changelogviewer;

import com.jalvoria.changelogviewer.interfaces.ItemCallback;

/**
 * A swipe on the history pane closes it.
 */
class HistoryListener implements ItemCallback {

	final MainActivity activity;

	HistoryListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void accept(Object item) {
		activity.hideSecondPane();
	}
}
