package com.jalvoria.changelogviewer.sync;

import android.content.Context;

import com.jalvoria.changelogviewer.util.AppSettings;

/**
 * Called once a device ID was stored under "pref_id". Market requests read the ID when they are
 * made, so no client holds an old one; the settings are read again, as after other preference
 * writes.
 */
public class DeviceIdSync {

	public static void onIdSaved(Context context) {
		AppSettings.refresh(context);
	}
}
