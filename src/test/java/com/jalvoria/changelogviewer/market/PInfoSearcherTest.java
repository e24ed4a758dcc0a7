/*
 * Exercises PInfoSearcher.fetchChangelogs against a catalog file that the test writes. The
 * returned map tells, for each app, whether the catalog found it. Once an app is passed to
 * setIgnored, unforced lookups skip it until a forced one finds it, and the changelog-language
 * preference picks the catalog row in that language.
 */
package com.jalvoria.changelogviewer.market;

import android.content.Context;
import android.preference.PreferenceManager;

import com.jalvoria.changelogviewer.pinfo2.AbstractPInfo;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfo;
import com.jalvoria.changelogviewer.util.AppSettings;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PInfoSearcherTest {
	private PInfoSearcher searcher;

	@Before
	public void setUp() throws Exception {
		// Columns are package, title, version code, version name, changes and an empty icon file.
		// The source's "\\n" puts a backslash-n into the file, which the catalog reader turns into
		// a line break, hence "Faster\nfixes" below.
		searcher = PInfoSearcher.getInstance(TestCatalog.use(
				"com.example.old\tOld App\t2\t2.0\tFaster\\nfixes\t",
				"com.example.watched\tWatched Thing\t3\t3.0\tSame\t"));
	}

	@After
	public void tearDown() {
		System.clearProperty("market.catalog");
	}

	/**
	 * Looks up a single app and returns the found flag that the result map holds for it.
	 */
	private Boolean fetch(AbstractPInfo app, boolean force) {
		return searcher.fetchChangelogs(Collections.singletonList(app), force).get(app);
	}

	@Test
	public void ignoredAppIsNotFoundUntilAForcedLookupFindsIt() {
		LocalPInfo old = new LocalPInfo("com.example.old", "Old", "1.0", 1, new Date(), false);
		LocalPInfo gone = new LocalPInfo("com.example.gone", "Gone", "1.0", 1, new Date(), false);
		// A package that is absent from the catalog is not found even by a forced lookup.
		assertEquals(Boolean.FALSE, fetch(gone, true));

		searcher.setIgnored(old, false);
		// While the app is ignored, the unforced lookup reports it as not found and attaches no
		// change entry.
		assertEquals(Boolean.FALSE, fetch(old, false));
		assertNull(old.getChangeEntry());

		assertEquals(Boolean.TRUE, fetch(old, true));
		assertEquals("Faster\nfixes", old.getChangeEntry().getChangelog());
		// Installed version code 1 is below the catalog's 2, so the app reads as UpdateAvailable.
		assertEquals(AbstractPInfo.UpdateState.UpdateAvailable, old.getUpdateState());
		// Once the forced lookup has found the app, unforced lookups find it too.
		assertEquals(Boolean.TRUE, fetch(old, false));
	}

	@Test
	public void changesComeInTheSetLanguageWhereTheCatalogHasThem() throws Exception {
		// The second row has "de" in the seventh column, so it answers com.example.old only to a
		// session whose language is "de". com.example.new has only a plain row.
		Context context = TestCatalog.use("com.example.old\tOld App\t2\t2.0\tFixes\t",
				"com.example.old\tAlte App\t2\t2.0\tKorrekturen\t\tde", "com.example.new\tNew\t2\t2.0\tFirst\t");
		// AppSettings.refresh re-reads the preferences, so the "de_DE" setting reaches the next
		// lookup. The assertions expect the German row for the old app and the plain row for the
		// app with no German row.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_changelog_language", "de_DE").commit();
		AppSettings.refresh(context);
		LocalPInfo old = new LocalPInfo("com.example.old", "Old", "1.0", 1, new Date(), false);
		LocalPInfo other = new LocalPInfo("com.example.new", "New", "1.0", 1, new Date(), false);
		searcher.fetchChangelogs(Arrays.<AbstractPInfo>asList(old, other), true);
		assertEquals("Korrekturen", old.getChangeEntry().getChangelog());
		assertEquals("First", other.getChangeEntry().getChangelog());
	}
}
