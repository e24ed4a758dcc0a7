/*
 * Caches the user's preferences as fields of a single lazily made instance. read() copies every
 * key from the default SharedPreferences, and the getters return those copies without touching the
 * preferences again. Changes therefore show only after refresh(), which recordCheck and
 * notifyPackagesChanged also call once their keys are written. String-valued list preferences are
 * parsed to ints here.
 */
package com.jalvoria.changelogviewer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.jalvoria.changelogviewer.R;

/**
 * The user's settings, read from the default preferences when first asked for and again on
 * refresh().
 */
public class AppSettings {
	private static AppSettings instance;
	private final SharedPreferences prefs;

	private boolean checkEnabled, spinnerNavigation, autoCheck, networkDependent, pendingChanges,
			hideSystemApps, hideDisabledApps, showAllSystemApps, recordingDisabled,
			deleteHistoryOnUninstall, keepObservedOnInstall, wifiRequired, randomTheme, premiumIcon;
	private boolean lastCheckKnown;
	private long lastCheckTime;
	private int defaultTab, defaultPage, cacheVersion, theme, highlightColor, deleteOlderDays;
	private String changelogLanguage;

	private AppSettings(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		read();
	}

	public static synchronized AppSettings getInstance(Context context) {
		if (instance == null) {
			instance = new AppSettings(context);
		}
		return instance;
	}

	/**
	 * Re-reads all keys into the one instance, and creates it first if none exists yet.
	 */
	public static synchronized void refresh(Context context) {
		getInstance(context).read();
	}

	/**
	 * Called once a check stored pref_lastCheck.
	 */
	public static void recordCheck(Context context) {
		// pref_lastCheck is read only by read(), so without this refresh hasLastCheck and
		// getLastCheckTime keep their old values.
		refresh(context);
	}

	/**
	 * Called once a package broadcast set pref_change.
	 */
	public static void notifyPackagesChanged(Context context) {
		refresh(context);
	}

	/**
	 * Missing keys fall back to the defaults given here; values are copied, so later preference
	 * writes stay unseen until the next read.
	 */
	private void read() {
		checkEnabled = prefs.getBoolean("pref_checkUpdatesRegularly", false);
		spinnerNavigation = prefs.getBoolean("pref_quick_actionbar_switch", false);
		autoCheck = prefs.getBoolean("pref_autoCheck", false);
		networkDependent = prefs.getBoolean("pref_autoCheckWifiOnly", true);
		pendingChanges = prefs.getBoolean("pref_change", false);
		hideSystemApps = prefs.getBoolean("pref_hidesystemapps", false);
		hideDisabledApps = prefs.getBoolean("pref_hide_frozen", false);
		showAllSystemApps = prefs.getBoolean("pref_show_all_system_apps", false);
		// Stored as enabled with a default of true and inverted here, so an unset preference means
		// recording is on.
		recordingDisabled = !prefs.getBoolean("pref_record_history", true);
		deleteHistoryOnUninstall = prefs.getBoolean("pref_delete_history_on_uninstall", false);
		keepObservedOnInstall = prefs.getBoolean("pref_keep_observed", false);
		wifiRequired = prefs.getBoolean("pref_wifiOnly", false);
		randomTheme = prefs.getBoolean("pref_theme_random", false);
		// Only the string 1 selects the premium icon; any other value or an unset key means the
		// standard one.
		premiumIcon = "1".equals(prefs.getString("pref_icon", "0"));
		// contains is read separately because 0 is also the default time, so hasLastCheck can tell
		// an unset key from a stored 0.
		lastCheckKnown = prefs.contains("pref_lastCheck");
		lastCheckTime = prefs.getLong("pref_lastCheck", 0L);
		// List preferences store strings, so these are parsed; a non-numeric value makes read()
		// throw NumberFormatException.
		defaultTab = Integer.parseInt(prefs.getString("pref_default_tab", "0"));
		defaultPage = Integer.parseInt(prefs.getString("pref_default_page", "0"));
		cacheVersion = prefs.getInt("pref_cacheVersion", 0);
		theme = Integer.parseInt(prefs.getString("pref_theme", "0"));
		// The string is parsed to an ARGB int; an unparseable value makes parseColor throw
		// IllegalArgumentException.
		highlightColor = Color.parseColor(prefs.getString("pref_theme_highlight_colour", "#ff33b5e5"));
		deleteOlderDays = prefs.getInt("pref_deleteOlder", 90);
		// Null when unset; PInfoSearcher then leaves the market language unset.
		changelogLanguage = prefs.getString("pref_changelog_language", null);
	}

	public boolean isCheckEnabled() {
		return checkEnabled;
	}

	/**
	 * True when pref_lastCheck exists at all, even if it holds 0.
	 */
	public boolean hasLastCheck() {
		return lastCheckKnown;
	}

	public long getLastCheckTime() {
		return lastCheckTime;
	}

	public boolean isSpinnerNavigation() {
		return spinnerNavigation;
	}

	public int getDefaultTab() {
		return defaultTab;
	}

	public int getDefaultPage() {
		return defaultPage;
	}

	public int getCacheVersion() {
		return cacheVersion;
	}

	/** Recursive checks of the apps found in a batch. */
	public boolean isAutoCheck() {
		return autoCheck;
	}

	/** Recursive checks only on Wi-Fi. */
	public boolean isNetworkDependent() {
		return networkDependent;
	}

	public boolean hasPendingChanges() {
		return pendingChanges;
	}

	/** The action bar icon while no update is pending. */
	public int getUpdateIcon() {
		return premiumIcon ? R.drawable.ic_launcher_premium : R.drawable.ic_launcher;
	}

	public boolean hideSystemApps() {
		return hideSystemApps;
	}

	public boolean hideDisabledApps() {
		return hideDisabledApps;
	}

	public boolean showAllSystemApps() {
		return showAllSystemApps;
	}

	public boolean isRecordingDisabled() {
		return recordingDisabled;
	}

	/** History rows saved longer ago than this many days are deleted. */
	public int getDeleteOlderDays() {
		return deleteOlderDays;
	}

	public boolean isDeleteHistoryOnUninstall() {
		return deleteHistoryOnUninstall;
	}

	public boolean isKeepObservedOnInstall() {
		return keepObservedOnInstall;
	}

	/** Scheduled checks run only on Wi-Fi. */
	public boolean isWifiRequired() {
		return wifiRequired;
	}

	/** Apps the market lacks are set ignored only when a check may run now. */
	public boolean isWifiOnlyCheck() {
		// Reads the same pref_wifiOnly value as isWifiRequired.
		return wifiRequired;
	}

	public int getTheme() {
		return theme;
	}

	public boolean isRandomTheme() {
		return randomTheme;
	}

	public int getHighlightColor() {
		return highlightColor;
	}

	public String getChangelogLanguage() {
		return changelogLanguage;
	}
}
