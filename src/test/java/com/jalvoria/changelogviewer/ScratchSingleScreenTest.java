package com.jalvoria.changelogviewer;

import android.preference.PreferenceGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ScratchSingleScreenTest {
	@Test
	public void singleScreen() {
		TestState.reset();
		PreferenceActivity a = Robolectric.setupActivity(PreferenceActivity.class);
		a.addPreferencesFromResource(R.xml.preferences);
		a.addPreferencesFromResource(R.xml.premium_preferences);
		a.addPreferencesFromResource(R.xml.contact_preferences);
		a.setupCheckFrequency(a.getPreferenceScreen());
		a.setupThemePreferences(a.getPreferenceScreen());
		a.setupLanguagePreferences(a.getPreferenceScreen());
		a.bindPreferenceListeners((PreferenceGroup) a.getPreferenceScreen());
		assertNull(a.findPreference("pref_quick_actionbar_switch"));
		assertNotNull(a.findPreference("pref_twitter"));
		assertNotNull(((android.preference.ListPreference) a.findPreference("pref_changelog_language")).getValue());
		System.out.println("COUNT " + a.getPreferenceScreen().getPreferenceCount());
	}
}
