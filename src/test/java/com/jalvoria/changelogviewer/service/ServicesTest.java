package com.jalvoria.changelogviewer.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Process;
import android.preference.PreferenceManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtension;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;
import com.jalvoria.changelogviewer.NotificationListener;
import com.jalvoria.changelogviewer.TestState;
import com.jalvoria.changelogviewer.history.HistoryManager;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfoCache;
import com.jalvoria.changelogviewer.pinfo2.ObservedPInfo;
import com.jalvoria.changelogviewer.pinfo2.ObservedPInfoStore;
import com.jalvoria.changelogviewer.receiver.InstallReceiver;
import com.jalvoria.changelogviewer.receiver.NetworkStateChangedReceiver;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Application app;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		app = (Application) TestState.reset();
		File catalog = folder.newFile("catalog.tsv");
		Files.write(catalog.toPath(), ("org.example.notes\tNotes\t12\t2.1\tFaster start\\nDark theme\ticon.png\n"
				+ "org.example.maps\tMaps\t5\t5.0\tOffline maps\ticon.png\n"
				+ "org.example.obs\tObs\t3\t3.0\tFixes\ticon.png\n").getBytes("UTF-8"));
		System.setProperty("market.catalog", catalog.getPath());
		TestState.install("org.example.notes", "Notes", 10, false);
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@After
	public void tearDown() {
		System.clearProperty("market.catalog");
	}

	private void setConnected(boolean connected) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connected
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
				: null);
	}

	private static void handle(Intent intent) {
		Robolectric.buildIntentService(UpdateCheckService.class, intent).create().handleIntent().destroy();
	}

	private void check() {
		handle(new Intent(app, UpdateCheckService.class).setAction(UpdateCheckService.CHECK_FOR_UPDATES));
	}

	@Test
	public void aCheckWithOneUpdatePostsItsChangelog() {
		check();
		Notification n = notifications.getNotification(0);
		assertEquals("Notes 2.1", shadowOf(n).getBigContentTitle());
		assertEquals("Faster start\nDark theme", shadowOf(n).getBigText().toString());
		assertEquals(2, n.actions.length);
		assertNull(notifications.getNotification(1));
		assertEquals(true, PreferenceManager.getDefaultSharedPreferences(app).contains("pref_lastCheck"));
	}

	@Test
	public void aCheckWithTwoUpdatesPostsTheSummary() {
		ObservedPInfoStore.save(new ObservedPInfo("org.example.obs", "Obs", "1.0", 1, null));
		check();
		Notification n = notifications.getNotification(0);
		assertEquals("2 updates available", shadowOf(n).getBigContentTitle());
		List<CharSequence> lines = new ArrayList<CharSequence>(shadowOf(n).getTextLines());
		Collections.sort((List) lines);
		assertEquals("[• Notes, • Obs*]", lines.toString());
	}

	@Test
	public void offlineWorkIsQueuedAndRunsOnceConnected() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_notificationsOnlyUpdates", true).commit();
		TestState.install("org.example.maps", "Maps", 5, false);
		setConnected(false);
		check();
		new InstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:org.example.maps")));
		handle(shadowOf(app).getNextStartedService());
		ComponentName receiver = new ComponentName(app, NetworkStateChangedReceiver.class);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
		assertEquals(0, notifications.size());

		setConnected(true);
		new NetworkStateChangedReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
		handle(shadowOf(app).getNextStartedService());
		assertEquals("Notes 2.1", shadowOf(notifications.getNotification(0)).getBigContentTitle());
		Notification updated = notifications.getNotification("org.example.maps".hashCode());
		assertEquals("Maps was updated", shadowOf(updated).getContentTitle());
		assertEquals("Offline maps", shadowOf(updated).getBigText().toString());
	}

	@Test
	public void dashClockPublishesTheCountToItsHost() throws Exception {
		HistoryManager.getInstance(app).recordVersion(LocalPInfoCache.getPInfo(app, "org.example.notes"), "Fixes", "2.1", 12);
		DashClockService extension = Robolectric.buildService(DashClockService.class).create().get();
		final LinkedBlockingQueue<ExtensionData> published = new LinkedBlockingQueue<ExtensionData>();
		IExtension binder = IExtension.Stub.asInterface(extension.onBind(new Intent(DashClockExtension.ACTION_EXTENSION)));
		binder.onInitialize(new IExtensionHost.Stub() {
			@Override
			public void publishUpdate(ExtensionData data) {
				published.add(data);
			}

			@Override
			public void addWatchContentUris(String[] uris) {
			}

			@Override
			public void setUpdateWhenScreenOn(boolean updateWhenScreenOn) {
			}

			@Override
			public void removeAllWatchContentUris() {
			}
		}, false);
		binder.onUpdate(DashClockExtension.UPDATE_REASON_MANUAL);
		ExtensionData data = published.poll(10, TimeUnit.SECONDS);
		assertEquals("1", data.status());
		assertEquals("1 update available", data.expandedTitle());
		assertEquals("show_updates_local", data.clickIntent().getAction());
	}

	@Test
	public void theListenerCancelsStoreNotificationsOnly() throws Exception {
		NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
		listener.onBind(new Intent());
		final List<String> cancelled = new ArrayList<String>();
		Class<?> manager = Class.forName("android.app.INotificationManager");
		Field field = NotificationListenerService.class.getDeclaredField("mNoMan");
		field.setAccessible(true);
		field.set(listener, Proxy.newProxyInstance(manager.getClassLoader(), new Class<?>[] { manager }, (proxy, method, args) -> {
			cancelled.add(method.getName() + " " + args[1] + " " + args[2] + " " + args[3]);
			return null;
		}));
		for (String pkg : new String[] { "org.example.other", "com.android.vending" }) {
			listener.onNotificationPosted(new StatusBarNotification(pkg, pkg, 7, "tag", 0, 0, new Notification(),
					Process.myUserHandle(), null, 0L));
		}
		assertEquals("[cancelNotificationFromListener com.android.vending tag 7]", cancelled.toString());
	}
}
