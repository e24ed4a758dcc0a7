/*
 * Checks, under Robolectric, which apps the list pages show and in what order, how the section
 * index maps positions, and which row view each theme setting builds. setUp resets shared state,
 * installs four apps at version code 1 and makes AsyncTasks run inline, so list loads finish
 * inside the calling test; each test then stores the changelog entries and skipped updates it
 * needs.
 */
package com.jalvoria.changelogviewer;

import android.content.Context;
import android.widget.SectionIndexer;

import com.jalvoria.changelogviewer.cache.CacheFactory;
import com.jalvoria.changelogviewer.history.HistoryManager;
import com.jalvoria.changelogviewer.pinfo2.AbstractPInfo;
import com.jalvoria.changelogviewer.pinfo2.ChangeEntry;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfo;
import com.jalvoria.changelogviewer.pinfo2.SkipUpdateInformation;
import com.jalvoria.changelogviewer.util.AppSettings;
import com.jalvoria.changelogviewer.util.ThemeHelper;
import com.valmeza.list.adapter.AnimatedListAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppListsTest {
	private Context context;

	@Before
	public void setUp() {
		context = TestState.reset();
		// Runnable::run executes each AsyncTask on the calling thread at once.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		TestState.install("com.example.maps", "Maps", 1, false);
		TestState.install("com.example.zebra", "zebra", 1, false);
		TestState.install("com.example.apple", "Apple", 1, false);
		// The label Tool differs from the package name, so the orderings below are checked on
		// labels.
		TestState.install("com.example.mapper", "Tool", 1, false);
	}

	private static String labels(List items) {
		StringBuilder b = new StringBuilder();
		for (Object o : items) {
			// Only the apps installed here count; any other package in the list is left out of the
			// string.
			if (((AbstractPInfo) o).getPackageName().startsWith("com.example."))
				b.append(((AbstractPInfo) o).getLabel()).append(',');
		}
		return b.toString();
	}

	private ChangeEntry store(String packageName, int versionCode) {
		ChangeEntry entry = new ChangeEntry(packageName, "changes", "v" + versionCode, versionCode, new Date());
		HistoryManager.getInstance(context).saveEntry(entry);
		return entry;
	}

	@Test
	public void updatesListOnlyUnskippedUpdates() {
		// Maps gets a stored version 2 above its installed 1, so it is an update; zebra's stored 1
		// equals its installed version, so it is not; apple's stored 2 is marked skipped.
		store("com.example.maps", 2);
		store("com.example.zebra", 1);
		CacheFactory.getSkippedCache(context).put("com.example.apple",
				SkipUpdateInformation.fromChangeEntry(store("com.example.apple", 2)));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		UpdatesFragment updates = (UpdatesFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.mainPager + ":0");
		assertEquals("Maps,", labels(updates.loadItems(activity)));
		assertTrue(activity.installedPages.getPageTitle(0).toString().endsWith(" (1)"));
		// the market page lists the apps with a stored changelog
		assertEquals("Apple,Maps,zebra,", labels(new MarketFragment().loadItems(context)));
	}

	@Test
	public void reverseSortedOrdersZToA() {
		// Labels sort descending without regard to case, so zebra precedes Tool although lowercase
		// follows uppercase in plain string order.
		assertEquals("zebra,Tool,Maps,Apple,", labels(new ReverseSortedAppsFragment().loadItems(context)));
	}

	@Test
	public void sectionsStartWhereTheFirstLetterChanges() {
		List items = new ArrayList();
		for (String label : new String[] { "apple", "Avocado", "banana" })
			items.add(new LocalPInfo("p." + label, label, "1", 1, new Date(), false));
		InstalledAppsAdapter adapter = new InstalledAppsAdapter(context);
		adapter.setItems(items);
		SectionIndexer indexer = new AnimatedListAdapter(adapter, R.id.pinfoButtonBarLayout, adapter);
		// apple and Avocado share section A and banana starts B at position 2; a section past the
		// end gives the last section's start and a negative one gives 0.
		assertArrayEquals(new Object[] { "A", "B" }, indexer.getSections());
		assertEquals(2, indexer.getPositionForSection(1));
		assertEquals(2, indexer.getPositionForSection(5));
		assertEquals(0, indexer.getPositionForSection(-1));
		assertEquals(0, indexer.getSectionForPosition(1));
		assertEquals(1, indexer.getSectionForPosition(2));
		// in reverse label order, and an empty label under "?"
		items = new ArrayList();
		for (String label : new String[] { "zebra", "Maps", "Apple", "" })
			items.add(new LocalPInfo("p." + label, label, "1", 1, new Date(), false));
		adapter.setItems(items);
		// Sections follow list order Z, M, A and ?, so position 2 (Apple) is in section 2 and
		// position 3 (the empty label) in section 3.
		assertEquals(2, indexer.getSectionForPosition(2));
		assertEquals(3, indexer.getSectionForPosition(3));
	}

	@Test
	public void themeSettingPicksTheRowView() {
		String[] expected = { "CardPInfoView", "SimplePInfoView", "ClassicPInfoView" };
		for (int theme = 0; theme < 3; theme++) {
			// The theme is stored as a string; refresh() rereads the settings and reset() drops
			// ThemeHelper's cached theme, without which the first value would stay.
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_theme", "" + theme).commit();
			AppSettings.refresh(context);
			ThemeHelper.reset();
			assertEquals(expected[theme], ThemeHelper.createPInfoView(context).getClass().getSimpleName());
		}
		// Clears the cached theme so later tests pick their own.
		ThemeHelper.reset();
	}
}
