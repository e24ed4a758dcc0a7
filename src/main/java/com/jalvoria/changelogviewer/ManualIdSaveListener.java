package com.jalvoria.changelogviewer;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.jalvoria.changelogviewer.sync.DeviceIdSync;

/**
 * OK button of the manual ID dialog: stores the typed ID as "pref_id" and shows the new status.
 */
class ManualIdSaveListener implements DialogInterface.OnClickListener {
	final HowtoIDActivity activity;
	final EditText input;
	
	ManualIdSaveListener(HowtoIDActivity activity, EditText input) {
		this.activity = activity;
		this.input = input;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString("pref_id", input.getText().toString()).commit();
		DeviceIdSync.onIdSaved(activity);
		activity.updateIdStatus();
	}
}
