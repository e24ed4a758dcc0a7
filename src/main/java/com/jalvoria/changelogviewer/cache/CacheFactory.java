package com.jalvoria.changelogviewer.cache;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's named stores, each opened once in the app's files folder.
 */
public class CacheFactory {
	private static final Map<String, ChangelogDatabase> stores = new HashMap<String, ChangelogDatabase>();

	private static synchronized ChangelogDatabase get(Context context, String name) {
		ChangelogDatabase db = stores.get(name);
		if (db == null) {
			db = name.equals("uninstall_dates") ? new ExpiringCache(name, context.getFilesDir())
					: new ChangelogDatabase(name, context.getFilesDir());
			stores.put(name, db);
		}
		return db;
	}

	/** Cached market answers. */
	public static ChangelogDatabase getDatabase(Context context) {
		return get(context, "changelogs");
	}

	/** Package name to app label. */
	public static ChangelogDatabase getLabelStore(Context context) {
		return get(context, "labels");
	}

	/** System apps listed although system apps are hidden. */
	public static ChangelogDatabase getSystemAppWhitelist(Context context) {
		return get(context, "system_app_whitelist");
	}

	/** Package name to ObservedPInfo. */
	public static ChangelogDatabase getObservedStore(Context context) {
		return get(context, "observed");
	}

	/** Package name to the version code of an observed app last marked seen. */
	public static ChangelogDatabase getVersionCodeStore(Context context) {
		return get(context, "version_codes");
	}

	/** Package name to SkipUpdateInformation. */
	public static ChangelogDatabase getSkippedCache(Context context) {
		return get(context, "skipped");
	}

	/** Package name to the date it was uninstalled. */
	public static ExpiringCache getUninstallDateCache(Context context) {
		return (ExpiringCache) get(context, "uninstall_dates");
	}

	/**
	 * Reads every open store again from its file, after a backup import replaced the files.
	 */
	public static synchronized void reload(Context context) {
		for (ChangelogDatabase db : stores.values()) {
			db.load();
		}
	}
}
