/*
 * Schedules a repeating wake-up alarm and turns it into periodic update checks. scheduleAlarm
 * cancels any earlier alarm for the START_SERVICE broadcast and, when enabled, sets a new one.
 * onReceive turns that broadcast into wakeful work for UpdateCheckService, or stops the service on
 * the STOP_SERVICE action.
 */
package com.jalvoria.changelogviewer.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.jalvoria.changelogviewer.service.UpdateCheckService;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Broadcasts without an action are ignored, so the equals calls below never see null.
		if(intent == null || intent.getAction() == null) {
			return;
		}
		
        if(intent.getAction().equals("com.jalvoria.changelogviewer.AlarmReceiver.START_SERVICE")) {
            Intent i = new Intent(context, UpdateCheckService.class);
            i.setAction(UpdateCheckService.CHECK_FOR_UPDATES);
            // The check is sent as wakeful work, so the device can stay awake while the service
            // runs.
            WakefulIntentService.sendWakefulWork(context, i);
        } else if(intent.getAction().equals("com.jalvoria.changelogviewer.AlarmReceiver.STOP_SERVICE")) {
        	UpdateCheckService.stopUpdateService(context);
        }
	}
	
	public static void scheduleAlarm(final Context context, boolean alarmEnabled, int frequency) {
		
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("com.jalvoria.changelogviewer.AlarmReceiver.START_SERVICE");
        // This intent matches the one from any earlier call, so cancel below finds an alarm set
        // before.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        
        // Cancelling first means a new frequency replaces the old alarm rather than adding a
        // second one, and a call with alarmEnabled false simply turns checks off.
        manager.cancel(pendingIntent);

    	if(alarmEnabled) {
    		Calendar cal = Calendar.getInstance();
    		// The first check is one period from now. With frequency 12, it is 12 hours ahead and
    		// repeats every 12 hours.
    		cal.add(Calendar.HOUR, frequency);
    		manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), frequency * AlarmManager.INTERVAL_HOUR, pendingIntent);
    	}
    }	

}
