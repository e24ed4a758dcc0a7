/*
 * Checks which installed packages LocalPInfoCache lists under the system-app and disabled-app
 * preferences. setUp installs one user app and two system apps, and only one of the system apps is
 * whitelisted. listed() writes one boolean preference, refreshes AppSettings, invalidates the
 * cache and returns the sorted com.example. names. The preferences stay set between calls within
 * one test.
 */
package com.jalvoria.changelogviewer.pinfo2;

import android.content.Context;
import android.preference.PreferenceManager;

import com.jalvoria.changelogviewer.TestState;
import com.jalvoria.changelogviewer.cache.CacheFactory;
import com.jalvoria.changelogviewer.util.AppSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalPInfoCacheTest {
	private Context context;

	@Before
	public void setUp() {
		context = TestState.reset();
		TestState.install("com.example.user", "User", 1, false);
		TestState.install("com.example.system", "System", 1, true);
		TestState.install("com.example.listed", "Listed", 1, true);
		// Whitelisting makes this system app show up under the default settings.
		CacheFactory.getSystemAppWhitelist(context).put("com.example.listed", Boolean.TRUE);
	}

	private List<String> listed(String key, boolean value) {
		// A null key writes nothing, which gives the listing under the preferences already stored.
		if (key != null) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
		}
		AppSettings.refresh(context);
		// The cache is invalidated so that the next getInstalledPInfos builds its list under the
		// settings just refreshed.
		LocalPInfoCache.invalidate();
		List<String> names = new ArrayList<String>();
		for (Object pinfo : LocalPInfoCache.getInstalledPInfos(context)) {
			String name = ((LocalPInfo) pinfo).getPackageName();
			// Keeps only this test's packages and drops any others the package manager reports.
			if (name.startsWith("com.example.")) {
				names.add(name);
			}
		}
		Collections.sort(names);
		return names;
	}

	@Test
	public void systemAppsAreListedOnlyWhenWhitelistedOrAllShown() {
		assertEquals("[com.example.listed, com.example.user]", listed(null, false).toString());
		// Showing all system apps adds the system app that is not whitelisted.
		assertEquals("[com.example.listed, com.example.system, com.example.user]",
				listed("pref_show_all_system_apps", true).toString());
		// pref_show_all_system_apps is still true here, yet hiding system apps drops both of them,
		// the whitelisted one included.
		assertEquals("[com.example.user]", listed("pref_hidesystemapps", true).toString());
		assertEquals("User", LocalPInfoCache.getPInfo(context, "com.example.user").getLabel());
	}

	@Test
	public void disabledAppsAreHiddenOnlyWhenAsked() {
		// Marks the user app as disabled in the shadow package manager.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo("com.example.user").applicationInfo.enabled = false;
		assertEquals("[com.example.listed, com.example.user]", listed("pref_hide_frozen", false).toString());
		// With pref_hide_frozen set, the disabled user app drops out, while the enabled
		// whitelisted system app stays.
		assertEquals("[com.example.listed]", listed("pref_hide_frozen", true).toString());
	}
}
