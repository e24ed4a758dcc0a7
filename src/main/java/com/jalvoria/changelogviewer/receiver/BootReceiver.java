/*
 * Sets up the update-check alarm again after a boot, because alarms do not survive a restart. It
 * reads the stored on/off flag and the frequency in hours, which defaults to 12.
 */
package com.jalvoria.changelogviewer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Receives boot events to set up the alarm for check for updates.
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        
        final boolean alarmEnabled = preferences.getBoolean("pref_checkUpdatesRegularly", false);
        final int frequency = preferences.getInt("pref_checkFrequency", 12);
		
        // When checks are off, no alarm is set, so there is nothing to cancel.
        if(alarmEnabled) {
        	AlarmReceiver.scheduleAlarm(context, alarmEnabled, frequency);
        }
	}

}
