/*
 * Runnable that asks the shared change notifier to reload the main lists and then the secondary,
 * observed lists, one call each.
 */
package com.jalvoria.changelogviewer;

import com.jalvoria.changelogviewer.util.ChangeNotifier;

/**
 * Reloads every list after the settings changed.
 */
class ReloadRunnable implements Runnable {

	final MainActivity activity;

	ReloadRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ChangeNotifier.getInstance().reloadAll();
		ChangeNotifier.getInstance().reloadSecondary();
	}
}
