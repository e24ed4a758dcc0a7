package com.jalvoria.changelogviewer;

import android.widget.Toast;

/**
 * Runs on the UI thread when the diagnostics screen can't be started, and tells the user so.
 */
class DiagnosticsMissingRunnable implements Runnable {
	final HowtoIDActivity activity;
	
	DiagnosticsMissingRunnable(HowtoIDActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		Toast.makeText(activity, R.string.diagnostics_missing, Toast.LENGTH_LONG).show();
	}
}
