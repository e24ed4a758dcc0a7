package com.jalvoria.changelogviewer;

import android.view.View;

import com.jalvoria.changelogviewer.util.BackupManager;

/**
 * Export button of the migrate screen: writes the complete backup the other version imports.
 */
class MigrateClickListener implements View.OnClickListener {
	final PremiumMigrateActivity activity;
	final BackupManager backupManager;
	
	MigrateClickListener(PremiumMigrateActivity activity, BackupManager backupManager) {
		this.activity = activity;
		this.backupManager = backupManager;
	}
	
	@Override
	public void onClick(View v) {
		backupManager.exportBackup();
	}
}
