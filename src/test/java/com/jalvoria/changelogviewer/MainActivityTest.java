/*
 * Drives MainActivity under Robolectric against a one-app test catalog, with two apps installed
 * and a connected Wi-Fi network. Each test starts the activity and waits through TestCatalog.await
 * until background loads show rows, then reads the pager's page titles and the labels of the rows
 * each page's ListView has laid out. Covered are the Installed pages, search, the update check, a
 * destroyed screen's pages, a row's history button, the Observed section, adding a recently
 * uninstalled app and section switching on large screens.
 */
package com.jalvoria.changelogviewer;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.jalvoria.changelogviewer.cache.CacheFactory;
import com.jalvoria.changelogviewer.history.HistoryActivity;
import com.jalvoria.changelogviewer.market.TestCatalog;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfoCache;
import com.jalvoria.changelogviewer.pinfo2.ObservedPInfo;
import com.jalvoria.changelogviewer.pinfo2.ObservedPInfoStore;
import com.jalvoria.changelogviewer.util.AppSettings;
import com.jalvoria.changelogviewer.util.BatchTask;
import com.jalvoria.changelogviewer.util.ChangeNotifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so that every row of a list is laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MainActivityTest {
	private Context context;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		// The catalog offers Beta at version code 6 with the note "New things"; Beta is installed
		// at 5 and Alpha, absent from the catalog, at 1, so only Beta has an update.
		context = TestCatalog.use("com.example.beta\tBeta\t6\t6.0\tNew things\t");
		TestState.install("com.example.alpha", "Alpha", 1, false);
		TestState.install("com.example.beta", "Beta", 5, false);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@After
	public void tearDown() {
		// Leaves no market.catalog system property behind for the next test.
		System.clearProperty("market.catalog");
	}

	/**
	 * Builds and shows a new activity and waits until the Apps page, index 1, lists a row; a
	 * second call replaces the activity and controller fields.
	 */
	private void start() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		TestCatalog.await(() -> rows(1).size() > 0);
	}

	/** Labels the rows of the given page of the shown section show. */
	private List<String> rows(int page) {
		FragmentPagerAdapter pages = (FragmentPagerAdapter) activity.viewPager.getAdapter();
		ListFragment f = (ListFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.mainPager + ":" + pages.getItemId(page));
		List<String> labels = new ArrayList<String>();
		// A page whose fragment or view does not exist yet yields an empty list.
		ListView list = f == null || f.getView() == null ? null : f.getListView();
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			// the label view shows the label and the version
			labels.add(rowLabel(list.getChildAt(i)).split(" ")[0]);
		}
		// Keeps only the labels of the test's apps, dropping rows of any other package.
		labels.retainAll(Arrays.asList("Alpha", "Beta", "Watched"));
		return labels;
	}

	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < activity.viewPager.getAdapter().getCount(); i++) {
			titles.add(activity.viewPager.getAdapter().getPageTitle(i).toString());
		}
		return titles;
	}

	/** The options menu ActionBarSherlock builds for the window. */
	private Menu menu() {
		Menu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	@Test
	public void startsOnTheInstalledSectionWithItsFourPages() throws Exception {
		start();
		assertSame(activity.installedPages, activity.viewPager.getAdapter());
		assertEquals("Installed", activity.getSupportActionBar().getSelectedTab().getText());
		assertEquals("[Updates, Apps, Recent, Market]", titles().toString());
		assertEquals("[Beta, Alpha]", rows(1).toString());
		assertTrue(menu().findItem(R.id.options_launchMarket).isVisible());
	}

	@Test
	public void searchAddsTheSearchPageWithTheMatches() throws Exception {
		start();
		// A search intent delivered to the running activity adds a fifth page, Search, and selects
		// it; the query ALP matches Alpha although the case differs.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "ALP"));
		TestCatalog.await(() -> rows(4).size() > 0);
		assertEquals(5, titles().size());
		assertEquals("Search", titles().get(4));
		assertEquals(4, activity.viewPager.getCurrentItem());
		assertEquals("[Alpha]", rows(4).toString());

		// A second search matching both package names fills the same page and adds none.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "com.example"));
		TestCatalog.await(() -> rows(4).size() == 2);
		assertEquals(5, activity.viewPager.getAdapter().getCount());
	}

	@Test
	public void updateCheckRunsAgainstTheCatalog() throws Exception {
		start();
		View banner = activity.findViewById(R.id.Layout_updateProgress_ref);
		// The update check shows the progress banner at once and hides it when done; it records
		// pref_lastCheck, and Beta then appears on the Updates page, counted in its title, and on
		// the Market page.
		shadowOf(activity).clickMenuItem(R.id.options_updateCheck);
		assertEquals(View.VISIBLE, banner.getVisibility());

		TestCatalog.await(() -> activity.hasUpdates());
		assertEquals(View.GONE, banner.getVisibility());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(context).contains("pref_lastCheck"));
		TestCatalog.await(() -> rows(0).size() > 0);
		assertEquals("[Beta]", rows(0).toString());
		assertEquals("Updates (1)", activity.installedPages.getPageTitle(0));
		TestCatalog.await(() -> rows(3).size() > 0);
		assertEquals("[Beta]", rows(3).toString());
	}

	@Test
	public void aClosedScreensPagesAreToldNothingMore() throws Exception {
		start();
		BasePInfoListFragment updates = (BasePInfoListFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.mainPager + ":0");
		// The updates fragment is kept so it can be inspected after the activity is destroyed.
		controller.pause().stop().destroy();
		final boolean[] checked = { false };
		BatchTask check = new BatchTask(context);
		check.setCompleteCallback(nothing -> checked[0] = true);
		// An update check over the installed apps and a reload request are sent after the screen
		// is gone.
		check.execute(LocalPInfoCache.getInstalledPInfos(context));
		TestCatalog.await(() -> checked[0]);
		ChangeNotifier.getInstance().reloadAll();
		AsyncTask<Void, Void, Void> after = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
		}.execute();
		TestCatalog.await(() -> after.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(0, updates.getAdapter().getCount());
	}

	@Test
	public void historyButtonOfARowOpensTheAppsHistory() throws Exception {
		start();
		ListView list = ((ListFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.mainPager + ":1")).getListView();
		View row = list.getChildAt(0);
		// Finds the Beta row; i starts at 0, so child 0 is read again before moving on.
		for (int i = 0; !rowLabel(row).startsWith("Beta"); i++) {
			row = list.getChildAt(i);
		}
		// Clicking the row expands its button bar; the button with id 2 in that bar opens the
		// history.
		row.performClick();
		row.findViewById(R.id.pinfoButtonBar).findViewById(2).performClick();
		Intent history = shadowOf(activity).getNextStartedActivity();
		assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
		assertEquals("com.example.beta", history.getStringExtra("packageName"));
	}

	private static String rowLabel(View row) {
		return ((TextView) row.findViewById(R.id.textView_pinfo_label)).getText().toString();
	}

	@Test
	public void switchingToObservedListsObservedApps() throws Exception {
		// Saved before start so the Observed section finds it when it loads.
		ObservedPInfoStore.save(new ObservedPInfo("com.example.watched", "Watched", "1.0", 3, null));
		start();
		// Navigation item 1 is the Observed section, whose only page is All and whose menu offers
		// adding an app.
		activity.getSupportActionBar().setSelectedNavigationItem(1);
		TestCatalog.await(() -> rows(0).size() > 0);
		assertSame(activity.observedPages, activity.currentPage);
		assertEquals("[All]", titles().toString());
		assertEquals("[Watched]", rows(0).toString());
		assertTrue(menu().findItem(R.id.options_add).isVisible());
	}

	@Test
	public void recentlyUninstalledAppIsFoundInTheMarketAndObserved() throws Exception {
		// An uninstall date marks beta as recently uninstalled; the activity opened with the
		// show_recently_uninstalled action lists it first, package name then a newline.
		CacheFactory.getUninstallDateCache(context).put("com.example.beta", new Date());
		AddObservedPInfoActivity add = Robolectric.buildActivity(AddObservedPInfoActivity.class,
				new Intent("show_recently_uninstalled")).setup().get();
		ListView list = add.getListView();
		assertTrue(list.getAdapter().getItem(0).toString().startsWith("com.example.beta\n"));

		// The first click looks the app up in the catalog and replaces the item with an
		// ObservedPInfo; the second saves it with the catalog label Beta and closes the activity.
		shadowOf(list).performItemClick(0);
		TestCatalog.await(() -> list.getAdapter().getItem(0) instanceof ObservedPInfo);
		shadowOf(list).performItemClick(0);
		assertEquals("Beta", ObservedPInfoStore.get("com.example.beta").getLabel());
		assertTrue(add.isFinishing());
	}

	@Test
	@Config(qualifiers = "+large")
	public void largeScreensSwitchSectionsFromTheListOrTheQuickSwitch() throws Exception {
		start();
		// On a large screen the sections are chosen from a drop-down list in the action bar.
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, activity.getSupportActionBar().getNavigationMode());
		activity.getSupportActionBar().setSelectedNavigationItem(1);
		assertSame(activity.observedPages, activity.viewPager.getAdapter());

		// With the quick-switch setting on, a restarted activity shows an action-bar button naming
		// the current section that switches to the other when clicked.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_quick_actionbar_switch", true).commit();
		AppSettings.refresh(context);
		start();
		Button quickSwitch = (Button) activity.getSupportActionBar().getCustomView();
		assertEquals("Installed", quickSwitch.getText().toString());
		quickSwitch.performClick();
		assertSame(activity.observedPages, activity.viewPager.getAdapter());
		assertEquals("Observed", quickSwitch.getText().toString());
	}
}
