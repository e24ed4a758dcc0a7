/*
 * Runs when the user confirms a backup import. It imports the backup, writes the "backupImported"
 * flag and restarts the app so the imported data is loaded.
 */
package com.jalvoria.changelogviewer;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.jalvoria.changelogviewer.util.BackupManager;

class ImportConfirmListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	final BackupManager backupHelper;
	final SharedPreferences preferences;
	
	ImportConfirmListener(MainActivity activity, BackupManager backupHelper, SharedPreferences preferences) {
		this.activity = activity;
		this.backupHelper = backupHelper;
		this.preferences = preferences;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		backupHelper.importBackup();
		// commit writes synchronously, so the flag is stored before restartApp runs.
		preferences.edit().putBoolean("backupImported", true).commit();
		activity.restartApp();
	}
}
