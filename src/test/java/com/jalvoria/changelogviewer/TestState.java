/*
 * Resets the app's process-wide state for each Robolectric test and installs fake packages. reset
 * reaches private static fields by reflection: the CacheFactory store map is cleared first, then
 * ObservedPInfoStore is handed a store made for the new application. Several singletons are then
 * nulled so their next use builds them with the new context. The history is emptied and its
 * manager dropped, and the local package cache is invalidated. install registers a PackageInfo
 * with Robolectric's package manager so the app sees it as installed.
 */
package com.jalvoria.changelogviewer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.jalvoria.changelogviewer.cache.CacheFactory;
import com.jalvoria.changelogviewer.history.HistoryManager;
import com.jalvoria.changelogviewer.loader.ChangelogLoader;
import com.jalvoria.changelogviewer.market.PInfoSearcher;
import com.jalvoria.changelogviewer.pinfo2.IconCache;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfoCache;
import com.jalvoria.changelogviewer.pinfo2.ObservedPInfoStore;
import com.jalvoria.changelogviewer.util.AppSettings;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric gives each test a new application; the app's process-wide stores are pointed at it.
 */
public final class TestState {
	public static Context reset() {
		Context context = RuntimeEnvironment.getApplication();
		try {
			((Map) field(CacheFactory.class, "stores").get(null)).clear();
			field(ObservedPInfoStore.class, "store").set(null, CacheFactory.getObservedStore(context));
			for (Class<?> type : new Class<?>[] { AppSettings.class, IconCache.class, PInfoSearcher.class, ChangelogLoader.class }) {
				field(type, "instance").set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			// A missing field becomes an AssertionError, so a test fails instead of running with
			// stale state.
			throw new AssertionError(e);
		}
		// History is emptied while the old manager is still set. Only then is the instance
		// dropped, so the next getInstance builds one for this context.
		HistoryManager.reset(context);
		try {
			field(HistoryManager.class, "instance").set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// Invalidating the cache makes later lookups see packages installed in this test.
		LocalPInfoCache.invalidate();
		return context;
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		// getDeclaredField finds only fields declared on that exact class, not inherited ones.
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Installs a package on Robolectric's package manager. */
	public static void install(String packageName, String label, int versionCode, boolean system) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		// The version name is derived from the code, so 3 becomes "v3".
		info.versionName = "v" + versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.sourceDir = "/tmp/" + packageName + ".apk";
		info.applicationInfo.enabled = true;
		// FLAG_SYSTEM is the only flag set, and only when system is true.
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}
}
