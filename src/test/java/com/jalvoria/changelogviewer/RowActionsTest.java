/*
 * Hosts an app-list fragment in a bare SherlockFragmentActivity, opens the first row's button bar
 * and presses buttons by id. Each press is checked through the intent it starts or the state it
 * changes. AsyncTasks run inline on the calling thread, so list loading completes while host runs.
 * host also measures and lays out the list at a fixed 480 by 2000 pixels, so that rows exist as
 * child views for openFirstRow to click.
 */
package com.jalvoria.changelogviewer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jalvoria.changelogviewer.history.HistoryManager;
import com.jalvoria.changelogviewer.layout.ScrollableButtonBar;
import com.jalvoria.changelogviewer.pinfo2.AbstractPInfo;
import com.jalvoria.changelogviewer.pinfo2.ChangeEntry;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfoCache;
import com.jalvoria.changelogviewer.pinfo2.ObservedPInfo;
import com.jalvoria.changelogviewer.pinfo2.ObservedPInfoStore;
import com.jalvoria.changelogviewer.pinfo2.SkipUpdateInformation.SkipState;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RowActionsTest {
	private Context app;
	private SherlockFragmentActivity activity;
	private ListView list;

	@Before
	public void setUp() {
		app = TestState.reset();
		// Runnable::run as the executor makes each AsyncTask run synchronously on the thread that
		// starts it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private void host(BasePInfoListFragment fragment) {
		ActivityController<SherlockFragmentActivity> controller = Robolectric.buildActivity(SherlockFragmentActivity.class);
		activity = controller.get();
		// The theme is set before setup because creation inflates views from it.
		activity.setTheme(R.style.ChangelogDroidTheme);
		controller.setup();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		// Idling delivers posted work such as load results, so the adapter is filled before the
		// list is read.
		shadowOf(Looper.getMainLooper()).idle();
		list = fragment.getListView();
		// Without a measure and layout pass the ListView creates no child views, and getChildAt(0)
		// would return null.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
	}

	/** Clicks the first row, which opens its button bar. */
	private ScrollableButtonBar openFirstRow() {
		View row = list.getChildAt(0);
		row.performClick();
		return (ScrollableButtonBar) row.findViewById(R.id.pinfoButtonBar);
	}

	private Intent press(ScrollableButtonBar bar, int id) {
		bar.findViewById(id).performClick();
		// getNextStartedActivity consumes the next recorded intent and returns null if the press
		// started none.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void installedRowButtonsActOnTheirApp() throws Exception {
		TestState.install("com.example.app", "Zapp", 1, false);
		ComponentName main = new ComponentName("com.example.app", "com.example.app.Main");
		// A launcher activity is registered so that the launch button resolves to this component.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		HistoryManager.getInstance(app).saveEntry(new ChangeEntry("com.example.app", "Fixes", "v2", 2, new Date()));

		ReverseSortedAppsFragment fragment = new ReverseSortedAppsFragment();
		host(fragment);
		// A one-element array lets the listener lambda store the item it receives.
		final Object[] history = new Object[1];
		fragment.setActionListener((view, item, action) -> history[0] = item);
		ScrollableButtonBar bar = openFirstRow();
		// An installed app's row shows seven buttons, while an observed-only row shows four.
		assertEquals(7, bar.getButtonCount());

		assertEquals(main, press(bar, 1).getComponent());
		// Button 2 starts no activity; it passes the row's item to the action listener instead.
		assertEquals(null, press(bar, 2));
		assertEquals("com.example.app", ((AbstractPInfo) history[0]).getPackageName());
		assertEquals("market://details?id=com.example.app", press(bar, 3).getDataString());
		assertEquals("package:com.example.app", press(bar, 4).getDataString());
		assertEquals(Intent.ACTION_DELETE, press(bar, 5).getAction());
		press(bar, 6);
		// Button 6 marks the update as skipped, which is read back through LocalPInfoCache.
		assertEquals(SkipState.skipThis, LocalPInfoCache.getPInfo(activity, "com.example.app").getSkipState());
		// Button 7 starts a chooser that wraps the share intent in EXTRA_INTENT. Its text is
		// label, version name, a blank line and the changelog: "Zapp", "v2" and "Fixes" give "Zapp
		// v2\n\nFixes".
		Intent share = press(bar, 7).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Zapp v2\n\nFixes", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void observedRowsGetTheBaseButtons() {
		ObservedPInfoStore.save(new ObservedPInfo("com.example.seen", "Seen", "v1", 1, null));
		host(new AllAppsFragment());
		ScrollableButtonBar bar = openFirstRow();
		// Button 3 still opens the market page, now for the observed package.
		assertEquals(4, bar.getButtonCount());
		assertEquals("market://details?id=com.example.seen", press(bar, 3).getDataString());
	}
}
