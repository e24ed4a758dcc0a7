package com.jalvoria.changelogviewer.pinfo2;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.jalvoria.changelogviewer.MyApplication;
import com.jalvoria.changelogviewer.cache.CacheFactory;

/**
 * An app watched in the market without being installed, kept in ObservedPInfoStore. Its update
 * state compares the newest stored entry with the version last marked seen (at first, the version
 * it was added with).
 */
public class ObservedPInfo extends AbstractPInfo {
	private static final long serialVersionUID = 1L;

	private final String versionName;
	private final int versionCode;
	private final byte[] iconData;
	private transient Drawable icon;

	public ObservedPInfo(String packageName, String label, String versionName, int versionCode, byte[] iconData) {
		super(packageName, label);
		this.versionName = versionName == null ? "" : versionName;
		this.versionCode = versionCode;
		this.iconData = iconData;
	}

	/**
	 * The app as the market knows it now: its newest stored version.
	 */
	public AbstractPInfo getPInfo() {
		return this;
	}

	@Override
	public int getVersionCode() {
		ChangeEntry latest = getChangeEntry();
		return latest != null && latest.getVersionCode() > versionCode ? latest.getVersionCode() : versionCode;
	}

	public String getVersionName() {
		ChangeEntry latest = getChangeEntry();
		return latest != null && latest.getVersionCode() > versionCode ? latest.getVersionName() : versionName;
	}

	@Override
	protected int getComparedVersionCode() {
		Object seen = CacheFactory.getVersionCodeStore(MyApplication.getAppContext()).get(packageName);
		return seen == null ? versionCode : (Integer) seen;
	}

	public Drawable getIcon() {
		if (icon == null) {
			icon = iconData == null ? LocalPInfo.DEFAULT_ICON
					: new BitmapDrawable(MyApplication.getAppContext().getResources(),
							BitmapFactory.decodeByteArray(iconData, 0, iconData.length));
		}
		return icon;
	}
}
