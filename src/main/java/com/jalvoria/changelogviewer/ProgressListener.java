/*
 * Advances the check's progress bar by one step for each package result delivered, whatever that
 * result contains.
 */
package com.jalvoria.changelogviewer;

import android.widget.ProgressBar;

import com.jalvoria.changelogviewer.interfaces.ItemCallback;
import com.jalvoria.changelogviewer.pinfo2.AbstractPInfo;

class ProgressListener implements ItemCallback {
	
	final MainActivity activity;
	final ProgressBar progressBar;
	
	ProgressListener(MainActivity activity, ProgressBar progressBar) {
		this.activity = activity;
		this.progressBar = progressBar;
	}
	
	@Override
	public void accept(Object param) {
		advanceProgress((AbstractPInfo) param);
	}
	
	public void advanceProgress(AbstractPInfo result) {
		// Each result advances the bar by exactly one step.
		progressBar.incrementProgressBy(1);
	}
}
