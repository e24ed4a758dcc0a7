/*
 * Drives the background parts through their entry points: package broadcasts into InstallReceiver,
 * the boot and alarm receivers, notification actions, checks run by UpdateCheckService, the
 * network receiver that resumes queued work, the DashClock extension and the notification
 * listener. setUp resets the app state and writes a catalog with newer versions of the notes and
 * maps packages. It installs notes at version 10 and keeps shadows of the notification and
 * connectivity managers, together with the starting network info, so that a test can go offline
 * and come back.
 */
package com.jalvoria.changelogviewer.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Process;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtension;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;
import com.jalvoria.changelogviewer.NotificationListener;
import com.jalvoria.changelogviewer.R;
import com.jalvoria.changelogviewer.TestState;
import com.jalvoria.changelogviewer.cache.CacheFactory;
import com.jalvoria.changelogviewer.history.HistoryManager;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfoCache;
import com.jalvoria.changelogviewer.pinfo2.ObservedPInfo;
import com.jalvoria.changelogviewer.pinfo2.ObservedPInfoStore;
import com.jalvoria.changelogviewer.pinfo2.SkipUpdateInformation;
import com.jalvoria.changelogviewer.receiver.AlarmReceiver;
import com.jalvoria.changelogviewer.receiver.BootReceiver;
import com.jalvoria.changelogviewer.receiver.InstallReceiver;
import com.jalvoria.changelogviewer.receiver.NetworkStateChangedReceiver;
import com.jalvoria.changelogviewer.receiver.NotificationReceiver;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
	private static final String PKG = "org.example.maps";
	/**
	 * Maps observed at version 1, while the catalog offers version 5.
	 */
	private final ObservedPInfo observed = new ObservedPInfo(PKG, "Maps", "1", 1, null);
	private Application app;
	private SharedPreferences prefs;
	private HistoryManager history;
	private ShadowNotificationManager notifications;
	private ShadowConnectivityManager connectivity;
	private NetworkInfo online;

	@Before
	public void setUp() throws Exception {
		app = (Application) TestState.reset();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		history = HistoryManager.getInstance(app);
		File catalog = new File(app.getCacheDir(), "catalog.tsv");
		// Notes is installed at 10 and the catalog has 12, so a check finds exactly one update
		// until maps is observed.
		Files.write(catalog.toPath(), ("org.example.notes\tNotes\t12\t2.1\tFaster start\\nDark theme\t\n"
				+ "org.example.maps\tMaps\t5\t5.0\tOffline maps\t\n").getBytes("UTF-8"));
		System.setProperty("market.catalog", catalog.getPath());
		TestState.install("org.example.notes", "Notes", 10, false);
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		connectivity = shadowOf(manager);
		// Kept so that offlineWorkIsQueuedAndRunsOnceConnected can restore the connection after
		// clearing it.
		online = manager.getActiveNetworkInfo();
	}

	@After
	public void tearDown() {
		System.clearProperty("market.catalog");
	}

	private static void handle(Intent intent) {
		// Creates the service, handles one intent on the test thread and destroys it, so its
		// effects are in place when this returns.
		Robolectric.buildIntentService(UpdateCheckService.class, intent).create().handleIntent().destroy();
	}

	private void check() {
		handle(new Intent(app, UpdateCheckService.class).setAction(UpdateCheckService.CHECK_FOR_UPDATES));
	}

	private void set(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	private void broadcast(String action, boolean replacing) {
		// The intent carries the data URI "package:org.example.maps" and the EXTRA_REPLACING flag
		// the receiver reads.
		new InstallReceiver().onReceive(app, new Intent(action, Uri.parse("package:" + PKG))
				.putExtra(Intent.EXTRA_REPLACING, replacing));
	}

	@Test
	public void aReplacedPackagePostsTheUpdateNotification() {
		broadcast(Intent.ACTION_PACKAGE_REPLACED, true);
		// Under the default settings no notification is posted under id 2, but pref_change is set.
		assertNull(notifications.getNotification(2));
		assertTrue(prefs.getBoolean("pref_change", false));

		set("pref_notificationsOnlyUpdates", true);
		set("pref_updated_notification_detailed", false);
		// With notifications limited to updates and the detailed form off, the replacement posts
		// the plain "updated" notification under id 2.
		broadcast(Intent.ACTION_PACKAGE_REPLACED, true);
		assertEquals(app.getString(R.string.notification_text_updated),
				shadowOf(notifications.getNotification(2)).getContentTitle());
	}

	@Test
	public void removalDeletesHistoryWhenSetAndRecordsTheDate() {
		history.recordVersion(observed, "text", "1", 1);
		// A removal marked as replacing records no uninstall date.
		broadcast(Intent.ACTION_PACKAGE_REMOVED, true);
		assertNull(CacheFactory.getUninstallDateCache(app).get(PKG));
		broadcast(Intent.ACTION_PACKAGE_REMOVED, false);
		// A true removal keeps history while the delete preference is off, and records the
		// uninstall date.
		assertNotNull(history.getLatest(PKG, false));
		assertNotNull(CacheFactory.getUninstallDateCache(app).get(PKG));

		set("pref_delete_history_on_uninstall", true);
		broadcast(Intent.ACTION_PACKAGE_REMOVED, false);
		// With pref_delete_history_on_uninstall set, the removal also deletes the package's
		// history.
		assertNull(history.getLatest(PKG, false));
	}

	@Test
	public void anInstalledObservedAppStopsBeingObservedUnlessKept() {
		ObservedPInfoStore.save(observed);
		set("pref_keep_observed", true);
		broadcast(Intent.ACTION_PACKAGE_ADDED, false);
		// With pref_keep_observed set, installing an observed package keeps it in the observed
		// store, and without it the package is removed.
		assertNotNull(ObservedPInfoStore.get(PKG));
		set("pref_keep_observed", false);
		broadcast(Intent.ACTION_PACKAGE_ADDED, false);
		assertNull(ObservedPInfoStore.get(PKG));
	}

	@Test
	public void theAlarmIsScheduledStartsTheCheckAndIsCancelled() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		prefs.edit().putBoolean("pref_checkUpdatesRegularly", true).putInt("pref_checkFrequency", 6).commit();
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// A frequency of 6 means 6 × 3,600,000 ms = 21,600,000 ms between alarms.
		assertEquals(6 * 3600000L, alarm.getIntervalMs());

		// Delivers the alarm's saved intent, and the receiver answers by starting
		// UpdateCheckService with CHECK_FOR_UPDATES.
		new AlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(UpdateCheckService.CHECK_FOR_UPDATES, started.getAction());

		// Passing false removes the scheduled alarm.
		AlarmReceiver.scheduleAlarm(app, false, 6);
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void notificationActionsStoreTheirValues() {
		history.recordVersion(observed, "text", "2", 2);
		// The "skip_app" action stores skipThis against the latest entry, which is version 2.
		new NotificationReceiver().onReceive(app, new Intent("skip_app").putExtra("packageName", PKG));
		assertEquals(SkipUpdateInformation.SkipState.skipThis,
				SkipUpdateInformation.getSkipState(history.getLatest(PKG)));

		new NotificationReceiver().onReceive(app, new Intent("mark_observed_app_seen").putExtra("packageName", PKG));
		// The store is read after a state reset, so the assertion expects the marked version, 2,
		// to outlast it.
		TestState.reset();
		assertEquals(2, CacheFactory.getVersionCodeStore(app).get(PKG));
	}

	@Test
	public void aCheckPostsTheChangelogOfOneUpdateAndASummaryOfTwo() {
		// Only notes is behind (10 against 12), so notification 0 shows its title and its
		// changelog with the line break, carries two actions, and nothing is posted under id 1.
		// The check also records pref_lastCheck.
		check();
		Notification n = notifications.getNotification(0);
		assertEquals("Notes 2.1", shadowOf(n).getBigContentTitle());
		assertEquals("Faster start\nDark theme", shadowOf(n).getBigText().toString());
		assertEquals(2, n.actions.length);
		assertNull(notifications.getNotification(1));
		assertTrue(prefs.contains("pref_lastCheck"));

		// Observing maps (1 against 5) makes two updates, which turns notification 0 into a
		// summary. Its lines are sorted before comparing because their order is not fixed.
		ObservedPInfoStore.save(observed);
		check();
		n = notifications.getNotification(0);
		assertEquals("2 updates available", shadowOf(n).getBigContentTitle());
		List<CharSequence> lines = new ArrayList<>(shadowOf(n).getTextLines());
		Collections.sort((List) lines);
		assertEquals("[• Maps*, • Notes]", lines.toString());
	}

	@Test
	public void offlineWorkIsQueuedAndRunsOnceConnected() {
		set("pref_notificationsOnlyUpdates", true);
		// Maps is installed at 5, the catalog's version, so it is not an update, only the package
		// that gets replaced below.
		TestState.install(PKG, "Maps", 5, false);
		connectivity.setActiveNetworkInfo(null);
		// Offline, the check and the replacement's service run post nothing, and the network
		// receiver is enabled instead.
		check();
		broadcast(Intent.ACTION_PACKAGE_REPLACED, true);
		handle(shadowOf(app).getNextStartedService());
		ComponentName receiver = new ComponentName(app, NetworkStateChangedReceiver.class);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
		assertEquals(0, notifications.size());

		connectivity.setActiveNetworkInfo(online);
		// Back online, the receiver disables itself again and starts the service, and running that
		// service posts both the queued check and the replacement notification.
		new NetworkStateChangedReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
		handle(shadowOf(app).getNextStartedService());
		assertEquals("Notes 2.1", shadowOf(notifications.getNotification(0)).getBigContentTitle());
		// The "was updated" notification for a package uses the package name's hash as its id,
		// with the catalog's changes as its text.
		Notification updated = notifications.getNotification(PKG.hashCode());
		assertEquals("Maps was updated", shadowOf(updated).getContentTitle());
		assertEquals("Offline maps", shadowOf(updated).getBigText().toString());
	}

	@Test
	public void dashClockPublishesTheCountToItsHost() throws Exception {
		// Recording version 12 for notes, which is installed at 10, gives one pending update for
		// the extension to count.
		history.recordVersion(LocalPInfoCache.getPInfo(app, "org.example.notes"), "Fixes", "2.1", 12);
		DashClockService extension = Robolectric.buildService(DashClockService.class).create().get();
		final LinkedBlockingQueue<ExtensionData> published = new LinkedBlockingQueue<>();
		// Binds through the AIDL stub, the way a DashClock host would.
		IExtension binder = IExtension.Stub.asInterface(extension.onBind(new Intent(DashClockExtension.ACTION_EXTENSION)));
		binder.onInitialize(new IExtensionHost.Stub() {
			@Override public void publishUpdate(ExtensionData data) { published.add(data); }
			@Override public void addWatchContentUris(String[] uris) {}
			@Override public void setUpdateWhenScreenOn(boolean on) {}
			@Override public void removeAllWatchContentUris() {}
		}, false);
		binder.onUpdate(DashClockExtension.UPDATE_REASON_MANUAL);
		// Published data can arrive from another thread, so this waits up to 10 s for it.
		ExtensionData data = published.poll(10, TimeUnit.SECONDS);
		assertEquals("1", data.status());
		assertEquals("1 update available", data.expandedTitle());
		assertEquals("show_updates_local", data.clickIntent().getAction());
	}

	@Test
	public void theListenerCancelsStoreNotificationsOnly() {
		NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
		listener.onBind(new Intent());
		// One notification comes from an ordinary package and one from com.android.vending. Only
		// the first is still active afterwards, so the listener cancels the second.
		for (String pkg : new String[] { "org.example.other", "com.android.vending" }) {
			StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, 7, "tag", 0, 0, new Notification(),
					Process.myUserHandle(), null, 0L);
			shadowOf(listener).addActiveNotification(sbn);
			listener.onNotificationPosted(sbn);
		}
		StatusBarNotification[] active = listener.getActiveNotifications();
		assertEquals(1, active.length);
		assertEquals("org.example.other", active[0].getPackageName());
	}
}
