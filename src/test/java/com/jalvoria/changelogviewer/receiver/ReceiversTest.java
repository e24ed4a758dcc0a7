package com.jalvoria.changelogviewer.receiver;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.jalvoria.changelogviewer.R;
import com.jalvoria.changelogviewer.TestState;
import com.jalvoria.changelogviewer.cache.CacheFactory;
import com.jalvoria.changelogviewer.history.HistoryManager;
import com.jalvoria.changelogviewer.pinfo2.ObservedPInfo;
import com.jalvoria.changelogviewer.pinfo2.ObservedPInfoStore;
import com.jalvoria.changelogviewer.pinfo2.SkipUpdateInformation;
import com.jalvoria.changelogviewer.service.UpdateCheckService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	private static final String PKG = "com.example.app";
	private Context context;
	private SharedPreferences prefs;
	private HistoryManager history;

	@Before
	public void setUp() {
		context = TestState.reset();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		history = HistoryManager.getInstance(context);
	}

	private void broadcast(String action, boolean replacing) {
		new InstallReceiver().onReceive(context, new Intent(action, Uri.parse("package:" + PKG))
				.putExtra(Intent.EXTRA_REPLACING, replacing));
	}

	@Test
	public void aReplacedPackagePostsTheUpdateNotification() {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		broadcast(Intent.ACTION_PACKAGE_REPLACED, true);
		assertNull(shadowOf(manager).getNotification(2));
		assertEquals(true, prefs.getBoolean("pref_change", false));

		prefs.edit().putBoolean("pref_notificationsOnlyUpdates", true)
				.putBoolean("pref_updated_notification_detailed", false).commit();
		broadcast(Intent.ACTION_PACKAGE_REPLACED, true);
		assertEquals(context.getString(R.string.notification_text_updated),
				shadowOf(shadowOf(manager).getNotification(2)).getContentTitle());
	}

	@Test
	public void removalDeletesHistoryWhenSetAndRecordsTheDate() {
		history.recordVersion(new ObservedPInfo(PKG, "App", "1", 1, null), "text", "1", 1);
		broadcast(Intent.ACTION_PACKAGE_REMOVED, true);
		assertNull(CacheFactory.getUninstallDateCache(context).get(PKG));
		broadcast(Intent.ACTION_PACKAGE_REMOVED, false);
		assertNotNull(history.getLatest(PKG, false));
		assertNotNull(CacheFactory.getUninstallDateCache(context).get(PKG));

		prefs.edit().putBoolean("pref_delete_history_on_uninstall", true).commit();
		broadcast(Intent.ACTION_PACKAGE_REMOVED, false);
		assertNull(history.getLatest(PKG, false));
	}

	@Test
	public void anInstalledObservedAppStopsBeingObservedUnlessKept() {
		ObservedPInfoStore.save(new ObservedPInfo(PKG, "App", "1", 1, null));
		prefs.edit().putBoolean("pref_keep_observed", true).commit();
		broadcast(Intent.ACTION_PACKAGE_ADDED, false);
		assertNotNull(ObservedPInfoStore.get(PKG));
		prefs.edit().putBoolean("pref_keep_observed", false).commit();
		broadcast(Intent.ACTION_PACKAGE_ADDED, false);
		assertNull(ObservedPInfoStore.get(PKG));
	}

	@Test
	public void theAlarmIsScheduledStartsTheCheckAndIsCancelled() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		prefs.edit().putBoolean("pref_checkUpdatesRegularly", true).putInt("pref_checkFrequency", 6).commit();
		new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(6 * 3600000L, alarms.getNextScheduledAlarm().getIntervalMs());
		AlarmReceiver.scheduleAlarm(context, true, 12);
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(12 * 3600000L, alarm.getIntervalMs());

		new AlarmReceiver().onReceive(context, shadowOf(alarm.operation).getSavedIntent());
		Intent started = shadowOf((Application) context).getNextStartedService();
		assertEquals(UpdateCheckService.CHECK_FOR_UPDATES, started.getAction());

		AlarmReceiver.scheduleAlarm(context, false, 6);
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void notificationActionsStoreTheirValues() {
		history.recordVersion(new ObservedPInfo(PKG, "App", "1", 1, null), "text", "2", 2);
		new NotificationReceiver().onReceive(context, new Intent("skip_app").putExtra("packageName", PKG));
		assertEquals(SkipUpdateInformation.SkipState.skipThis,
				SkipUpdateInformation.getSkipState(history.getLatest(PKG)));

		new NotificationReceiver().onReceive(context, new Intent("mark_observed_app_seen").putExtra("packageName", PKG));
		TestState.reset();
		assertEquals(2, CacheFactory.getVersionCodeStore(context).get(PKG));
	}
}
