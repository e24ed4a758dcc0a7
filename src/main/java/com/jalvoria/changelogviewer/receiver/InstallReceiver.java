/*
 * Handles the broadcasts for package added, replaced and removed. For any package other than this
 * app, it flags the change in preferences and tells AppSettings. Every event drops
 * LocalPInfoCache. A fresh install may drop an observed entry and may show a notification. An
 * update either queues detailed work in UpdateCheckService or shows a simple notification. An
 * uninstall may delete history and always records the uninstall date. Preference flags decide
 * which notifications appear.
 */
package com.jalvoria.changelogviewer.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.jalvoria.changelogviewer.MainActivity;
import com.jalvoria.changelogviewer.R;
import com.jalvoria.changelogviewer.cache.CacheFactory;
import com.jalvoria.changelogviewer.util.AppSettings;
import com.jalvoria.changelogviewer.history.HistoryManager;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfoCache;
import com.jalvoria.changelogviewer.pinfo2.ObservedPInfoStore;
import com.jalvoria.changelogviewer.service.UpdateCheckService;

import java.util.Date;

public class InstallReceiver extends BroadcastReceiver {
	
	/**
	 * The vibration starts at once and lasts 500 ms.
	 */
	private static final long[] vibratePattern = new long[] {0L, 500L};

	@Override
	public void onReceive(Context context, Intent intent) {
		
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        
        String packageName = getPackageNameFromIntent(intent);
        if(!packageName.equals(context.getPackageName())) {
        	// commit writes the flag synchronously, before the receiver goes on.
        	preferences.edit().putBoolean("pref_change", true).commit();
        	
			AppSettings.notifyPackagesChanged(context);
        }
		
        // The cache is invalidated on every event, including events for this app, so the next read
        // reloads installed package info.
        LocalPInfoCache.invalidate();
        
		final boolean notificationsEnabled = preferences.getBoolean("pref_notifications", true);
		final boolean notificationsNew = preferences.getBoolean("pref_notificationsNew", false);
		final boolean notificationsOnlyUpdates = preferences.getBoolean("pref_notificationsOnlyUpdates", false);
		final boolean detailedUpdateNotifications = preferences.getBoolean("pref_updated_notification_detailed", true);
		
        // An update also sends PACKAGE_REMOVED and PACKAGE_ADDED with EXTRA_REPLACING set to true.
        // Both checks exclude those, so only the replaced branch handles an update.
        if(isPackageAdded(intent)) {
        	// New install
        	handlePackageAdded(context, intent);
        	
            if(notificationsEnabled && notificationsNew) {
            	showNotification(context, preferences, R.string.notification_text_added);
            }
            
        } else if(isPackageReplaced(intent)) {
            // Update

            if(notificationsEnabled && notificationsOnlyUpdates) {
            	// On Jelly Bean or newer, with the detailed setting on, the package name goes to
            	// UpdateCheckService as PROCESS_QUEUE work instead of a notification shown here.
            	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && detailedUpdateNotifications) {
            		// Android 4.1+ && detailed updates
            		
    				Intent updateIntent = new Intent(context, UpdateCheckService.class);
    				updateIntent.setAction(UpdateCheckService.PROCESS_QUEUE);
    				updateIntent.putExtra(UpdateCheckService.EXTRA_PACKAGE_NAME, packageName);
    				WakefulIntentService.sendWakefulWork(context, updateIntent);

            	} else {
            		// Android 4.0- or simple update notifications
            		
            		showNotification(context, preferences, R.string.notification_text_updated);
            	}
            }
            
        } else if(isPackageRemoved(intent)) {
            // Uninstall

        	recordPackageRemoved(context, intent);
        }
	}
	    
    /**
     * Every PACKAGE_REPLACED broadcast counts, with no check of extras.
     */
    public static boolean isPackageReplaced(Intent intent) {
    	return (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction()));
    }
    
    public static boolean isPackageAdded(Intent intent) {
    	// This leaves out the ADDED half of an update. A missing EXTRA_REPLACING counts as false,
    	// so the event is treated as a new install.
    	return (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false));
    }
    
    public static boolean isPackageRemoved(Intent intent) {
    	// A removal that is part of an update is not treated as an uninstall.
    	return (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false));
    }
    
    /**
     * History is deleted only when the setting asks for it. The uninstall date, the current time,
     * is always stored under the package name.
     */
    public static void recordPackageRemoved(Context context, Intent intent) {
        final String packageName = getPackageNameFromIntent(intent);
        
    	if(AppSettings.getInstance(context).isDeleteHistoryOnUninstall()) {
    		HistoryManager.getInstance(context).deleteForPackage(packageName);
    	} 
    	
    	CacheFactory.getUninstallDateCache(context).put(packageName, new Date());
    }
    
    public static void handlePackageAdded(Context context, Intent intent) {
        // With the keep setting off, installing a package drops any observed entry under its name.
        if(!AppSettings.getInstance(context).isKeepObservedOnInstall()) {
            final String packageName = getPackageNameFromIntent(intent);    	
            ObservedPInfoStore.remove(packageName);    // removes the observed pinfo, if any
        }
    }
    
    /**
     * Tapping the notification opens MainActivity with the action show_changes. CLEAR_TOP with
     * SINGLE_TOP reuses an open instance, and NEW_TASK is needed because a receiver has no
     * activity task.
     */
    private static void showNotification(Context context, SharedPreferences preferences, int updateTextId) {
		Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("show_changes");
        PendingIntent displayIntent = PendingIntent.getActivity(context, 0, intent, 0);

        String contentTitle = context.getString(updateTextId);
        String contentText = context.getString(R.string.notification_text);
        
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(displayIntent)
        	   .setSmallIcon(R.drawable.ic_stat_notify)
        	   .setTicker(contentTitle)
        	   .setWhen(System.currentTimeMillis())
        	   .setContentTitle(contentTitle)
        	   .setContentText(contentText)
        	   .setNumber(0);

        // With no stored sound, the notification gets no sound from this builder.
        final String notificationSound = preferences.getString("pref_notificationSound", null);
        if(notificationSound != null) {
        	builder.setSound(Uri.parse(notificationSound));
        }
        
        final boolean vibrate = preferences.getBoolean("pref_vibrate", false);
        if(vibrate) {
            builder.setVibrate(vibratePattern);
        }
        
        Notification notification = builder.build();
        
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The ID is fixed at 2, so a new notification of this kind replaces the one before instead
        // of stacking.
        notificationManager.notify(2, notification);
	}
    
    public static String getPackageNameFromIntent(Intent intent) {
    	Uri packageUri = intent.getData();
        // Package broadcasts carry a package URI. Its scheme-specific part is the bare name, so
        // "package:com.example.app" gives "com.example.app". The result is null when the intent
        // has no data.
        return (packageUri != null) ? packageUri.getSchemeSpecificPart() : null;
    }

}
