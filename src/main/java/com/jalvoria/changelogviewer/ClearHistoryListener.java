package com.jalvoria.changelogviewer;

import android.content.DialogInterface;

import com.jalvoria.changelogviewer.history.HistoryManager;

/**
 * Answers the prompt shown when history recording is turned off: yes deletes the recorded history,
 * no keeps it.
 */
class ClearHistoryListener implements DialogInterface.OnClickListener {
	final PreferenceActivity activity;

	ClearHistoryListener(PreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			HistoryManager.reset(activity);
			HistoryManager.getInstance(activity).clearCache();
			activity.markReloadRequired();
		}
	}
}
