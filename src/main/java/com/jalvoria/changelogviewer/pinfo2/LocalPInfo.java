package com.jalvoria.changelogviewer.pinfo2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.jalvoria.changelogviewer.MyApplication;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An installed package, built by LocalPInfoCache. Its icon is loaded later by IconCache.
 */
public class LocalPInfo extends AbstractPInfo {
	private static final long serialVersionUID = 1L;

	/** Shown while the icon of a row is still loading. */
	public static final Drawable placeholderIcon = MyApplication.getAppContext().getPackageManager().getDefaultActivityIcon();
	/** Shown for a package that has no icon of its own. */
	public static final Drawable DEFAULT_ICON = placeholderIcon;

	private final String versionName;
	private final int versionCode;
	private final Date installDate;
	private final boolean systemApp;
	private transient Drawable icon;

	public LocalPInfo(String packageName, String label, String versionName, int versionCode,
			Date installDate, boolean systemApp) {
		super(packageName, label);
		this.versionName = versionName == null ? "" : versionName;
		this.versionCode = versionCode;
		this.installDate = installDate;
		this.systemApp = systemApp;
	}

	public String getSortName() {
		return label.toLowerCase(Locale.getDefault());
	}

	public String getVersionName() {
		return versionName;
	}

	@Override
	public int getVersionCode() {
		return versionCode;
	}

	@Override
	protected int getComparedVersionCode() {
		return versionCode;
	}

	public String getVersionString() {
		return versionName + " (" + versionCode + ")";
	}

	public Date getInstallDate() {
		return installDate;
	}

	public String getUpdateDate() {
		return DateFormat.getDateInstance(DateFormat.SHORT).format(installDate);
	}

	public boolean isSystemApp() {
		return systemApp;
	}

	/**
	 * A pinned app is one the user keeps checking although the market doesn't list it: one with a
	 * stored changelog.
	 */
	public boolean isPinned() {
		return getChangeEntry() != null;
	}

	public boolean hasIcon() {
		return icon != null;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	/**
	 * Loads the icon now when it isn't loaded yet.
	 */
	public Drawable getIcon(Context context) {
		if (icon == null) {
			try {
				icon = context.getPackageManager().getApplicationIcon(packageName);
			} catch (PackageManager.NameNotFoundException e) {
				icon = DEFAULT_ICON;
			}
		}
		return icon;
	}
}
