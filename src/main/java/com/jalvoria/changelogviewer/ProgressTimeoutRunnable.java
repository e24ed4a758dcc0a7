/*
 * Runs when the progress timeout fires. It zeroes the activity's pending-operation counter and
 * hides the indeterminate progress indicator.
 */
package com.jalvoria.changelogviewer;

class ProgressTimeoutRunnable implements Runnable {
	
	final MainActivity activity;
	
	ProgressTimeoutRunnable(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		// reset the pending counter before hiding the indicator
		activity.pendingCount.set(0);
		
		// The counter is already zero at this point, so later updates begin from an empty count.
		activity.setSupportProgressBarIndeterminateVisibility(false);
		Logger.logVerbose("Timeout: Hide Progress Indicator");
	}
}
