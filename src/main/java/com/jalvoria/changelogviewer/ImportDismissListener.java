/*
 * Runs when the user declines the backup import. It writes the same "backupImported" flag as the
 * confirm path, without importing or restarting.
 */
package com.jalvoria.changelogviewer;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class ImportDismissListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	final SharedPreferences preferences;
	
	ImportDismissListener(MainActivity activity, SharedPreferences preferences) {
		this.activity = activity;
		this.preferences = preferences;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		// Both answers leave the flag set to true, so declining and confirming look the same to
		// later reads of this key.
		preferences.edit().putBoolean("backupImported", true).commit();
	}
}
