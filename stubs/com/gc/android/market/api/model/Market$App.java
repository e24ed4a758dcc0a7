/*
 * Stand-in for the Market API's app entry (its server can't be had): one app of the local catalog
 * that MarketSession reads.
 */
package com.gc.android.market.api.model;

public class Market$App {
	private final String packageName;
	private final String title;
	private final int versionCode;
	private final String version;
	private final String recentChanges;
	private final String iconFile;

	public Market$App(String packageName, String title, int versionCode, String version,
			String recentChanges, String iconFile) {
		this.packageName = packageName;
		this.title = title;
		this.versionCode = versionCode;
		this.version = version;
		this.recentChanges = recentChanges;
		this.iconFile = iconFile;
	}

	/** "v2:<package>:1:<version code>", as image requests name the app. */
	public String getId() {
		return "v2:" + packageName + ":1:" + versionCode;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getTitle() {
		return title;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersion() {
		return version;
	}

	public String getRecentChanges() {
		return recentChanges;
	}

	/** The catalog's icon file, relative to the catalog's folder. */
	public String getIconFile() {
		return iconFile;
	}
}
