/*
 * Reacts to package broadcasts. Every broadcast sets the "pref_change" flag and informs
 * SettingsManager. Fresh installs are then passed to PackageInfoTracker, and fresh removals go to
 * HistoryManager when history is on. Notifications appear only for installs or updates, and only
 * when "pref_notifications" and the matching per-kind preference allow them. The static helpers
 * let other code classify a broadcast and record it the same way.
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
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.jalvoria.changelogviewer.MainActivity;
import com.jalvoria.changelogviewer.R;
import com.jalvoria.changelogviewer.settings.SettingsManager;
import com.jalvoria.changelogviewer.history.HistoryManager;
import com.jalvoria.changelogviewer.pinfo2.PackageInfoTracker;

public class InstallReciever extends BroadcastReceiver {

	/**
	 * No delay, then 500 ms of vibration.
	 */
	private static final long[] vibratePattern = new long[] {0, 500};

	@Override
	public void onReceive(Context context, Intent intent) {
		// The flag is committed before anything else, so it is set even for broadcasts that later
		// return early.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("pref_change", true);
		editor.commit();

		SettingsManager.onPackagesChanged(context);

		boolean notification = prefs.getBoolean("pref_notifications",
				true);
		// Installs are tracked and uninstalls recorded with notifications off too.
		if (notification || isPackageAdded(intent) || isPackageRemoved(intent)) {
			// Only showForNew checks notification directly. Updates are already filtered by the
			// outer condition.
			boolean showForNew = notification && prefs.getBoolean("pref_notificationsNew",
					false);
			boolean showForUpdates = prefs.getBoolean("pref_notificationsOnlyUpdates",
					false);
			
			int titleStringId;
			if (isPackageAdded(intent)) {
				trackPackageAdded(intent);
				titleStringId = R.string.notification_text_added;
				if (!showForNew) {
					return;
				}
			} else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
				titleStringId = R.string.notification_text_updated;
				if (!showForUpdates) {
					return;
				}
			} else if (isPackageRemoved(intent)) {
				// Removals are recorded but never produce a notification.
				recordPackageRemoval(context, intent);
				return;
			} else {
				return;
			}

			Intent notificationIntent = new Intent(context, MainActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			notificationIntent.setAction("show_changes");
			// Request code 0 and flags 0 mean an existing matching PendingIntent is reused rather
			// than replaced.
			PendingIntent contentIntent = PendingIntent.getActivity(
					context, 0, notificationIntent, 0);

			int icon = R.drawable.ic_stat_notify;
			String text = context.getString(titleStringId);
			String text2 = context.getString(R.string.notification_text);
			
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

			notificationBuilder
			.setContentIntent(contentIntent)
			.setSmallIcon(icon)
			.setTicker(text)
			.setWhen(System.currentTimeMillis())
			.setContentTitle(text)
			.setContentText(text2)
			.setNumber(0);


			String ringtoneStr = prefs.getString("pref_notificationSound", null);
			if (ringtoneStr != null) {
				final Uri ringtone = Uri.parse(ringtoneStr);
				notificationBuilder.setSound(ringtone);
			}

			boolean vibrate = prefs.getBoolean("pref_vibrate", false);
			if (vibrate) {
				notificationBuilder.setVibrate(vibratePattern);
			}

			Notification notif = notificationBuilder.build();

			NotificationManager n = (NotificationManager) context
			.getSystemService(Context.NOTIFICATION_SERVICE);
			// A fixed ID of 2 makes each notification replace the previous one, so at most one is
			// shown.
			n.notify(2, notif);
		}
	}



	public static boolean isPackageAdded(final Intent intent) {
		// An update also sends ADDED and REMOVED with EXTRA_REPLACING set to true. Excluding those
		// keeps an update from being treated as an install plus a removal.
		return Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) &&
				!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
	}

	public static boolean isPackageRemoved(final Intent intent) {
		return Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()) &&
				!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
	}

	public static void recordPackageRemoval(final Context context, final Intent intent) {
		final SettingsManager sm = SettingsManager.getInstance(context);
		// Nothing is recorded when history is disabled.
		if (sm.isHistoryEnabled()) {
			final String packageName = getPackageName(intent);
			final HistoryManager hm = HistoryManager.getInstance(context);
			hm.addRemovedPackage(packageName);
		}
	}

	public static void trackPackageAdded(final Intent intent) {
		final String packageName = getPackageName(intent);
		PackageInfoTracker.onPackageAdded(packageName);
	}

	private static String getPackageName(final Intent intent) {
		final Uri uri = intent.getData();
		// A "package:com.example" URI gives "com.example". With no data, null is passed on to the
		// tracker or history.
		return (uri != null) ? uri.getSchemeSpecificPart() : null;
	}
}
