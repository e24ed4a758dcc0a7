package com.jalvoria.changelogviewer;

/**
 * Starts the update check that MainActivity found overdue.
 */
class ReminderRunnable implements Runnable {

	final MainActivity activity;

	ReminderRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runUpdateCheck();
	}
}
