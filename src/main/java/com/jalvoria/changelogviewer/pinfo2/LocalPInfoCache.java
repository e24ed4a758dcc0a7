/*
 * Keeps a process-wide map from package name to LocalPInfo for installed apps. The map is built
 * lazily from PackageManager and filtered by the user's settings. getCache rebuilds it on first
 * use and after invalidate clears the loaded flag, and both getInstalledPInfos and getPInfo read
 * through getCache. Labels come from a persistent label store; a label missing there is loaded
 * from the package once and written back.
 */
package com.jalvoria.changelogviewer.pinfo2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jalvoria.changelogviewer.util.AppSettings;
import com.jalvoria.changelogviewer.cache.CacheFactory;
import com.jalvoria.changelogviewer.cache.ChangelogDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocalPInfoCache {
	/**
	 * invalidate clears this flag so the next read rebuilds; until then the old map stays in use.
	 */
	private static boolean loaded = false;
	private static Map cache;
	
	private static synchronized void rebuildCache(Context context) {
		AppSettings prefs = AppSettings.getInstance(context);
		boolean hideSystemApps = prefs.hideSystemApps();
		boolean hideDisabled = prefs.hideDisabledApps();
		Map<String, LocalPInfo> newCache = new HashMap<String, LocalPInfo>();
		
		ChangelogDatabase labelStore = CacheFactory.getLabelStore(context);
		Map<String, String> labels = labelStore.getAll();
		ChangelogDatabase whitelist = CacheFactory.getSystemAppWhitelist(context);
		Set<String> whitelistedPackageNames = new HashSet<String>(whitelist.getAll()
				.keySet());
		
		boolean labelsAdded = false;
		
		PackageManager packageManager = context.getPackageManager();
		for (ApplicationInfo appInfo : packageManager.getInstalledApplications(0)) {
			boolean isSystemApp = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
			// A system app is skipped if hiding is on, or if show-all is off and it is not
			// whitelisted. For example, a non-whitelisted system app with both settings off is
			// skipped.
			if (isSystemApp
					&& (hideSystemApps || !prefs.showAllSystemApps() && !whitelistedPackageNames
							.contains(appInfo.packageName))) {
				continue;
			}
			
			// With hideDisabled on, disabled apps are left out; otherwise every app that passed
			// the system filter is kept.
			if (!hideDisabled || appInfo.enabled) {
				String labelString;
				String packageName = appInfo.packageName;
				// If the package lookup fails, the entry keeps version "0" and code 0.
				String version = "0";
				int versionCode = 0;
				try {
					PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
					versionCode = packageInfo.versionCode;
					version = packageInfo.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				File apkFile = new File(appInfo.sourceDir);
				// The install date is the APK file's last-modified time.
				Date installDate = new Date(apkFile.lastModified());
				
				String labelCached = labels.get(packageName);
				if (labelCached == null) {
					labelString = appInfo.loadLabel(packageManager).toString();
					labelStore.put(packageName, labelString);
					labelsAdded = true;
				} else {
					labelString = labelCached;
				}
				
				newCache.put(packageName, new LocalPInfo(packageName,
						labelString, version, versionCode, installDate,
						isSystemApp));
			}
		}
		
		LocalPInfoCache.cache = newCache;
		loaded = true;
		
		// Saving only when a label was added avoids rewriting an unchanged store.
		if (labelsAdded) {
			labelStore.save();
		}
	}
	
	private static synchronized Map getCache(Context context) {
		if (cache == null || !loaded) {
			rebuildCache(context);
			loaded = true;
		}
		return cache;
	}
	
	public static synchronized List getInstalledPInfos(Context context) {
		Map cache = getCache(context);
		return new ArrayList<LocalPInfo>(cache.values());
	}
	
	public static synchronized void invalidate() {
		loaded = false;
	}
	
	public static LocalPInfo getPInfo(Context context, String packageName) {
		Map cache = getCache(context);
		return (LocalPInfo) cache.get(packageName);
	}
}
