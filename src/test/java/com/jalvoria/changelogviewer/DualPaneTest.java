/*
 * Checks the history pane that a large screen shows beside the app list. Each test starts from
 * reset state with one stored changelog entry for a notes app, builds MainActivity and asks it
 * through handleAction to open that app's history. The weight of historyLayout tells whether the
 * pane is open (1) or closed (0).
 */
package com.jalvoria.changelogviewer;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvoria.changelogviewer.history.HistoryManager;
import com.jalvoria.changelogviewer.pinfo2.ChangeEntry;
import com.jalvoria.changelogviewer.pinfo2.ObservedPInfo;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class DualPaneTest {
	private static final String PKG = "com.example.notes";
	private MainActivity activity;

	@Before
	public void openHistory() {
		Context context = TestState.reset();
		HistoryManager.getInstance(context).saveEntry(new ChangeEntry(PKG, "Fix", "1.0", 1, new Date()));
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.handleAction(null, new ObservedPInfo(PKG, "Notes", "1.0", 1, null), 2);
	}

	private float weight() {
		return ((LinearLayout.LayoutParams) activity.historyLayout.getLayoutParams()).weight;
	}

	@Test
	public void historyOpensBesideTheListAndBackClosesIt() {
		// No activity is started: on a large screen the history appears in the pane instead.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(1f, weight(), 0f);
		assertEquals(1, activity.historyFragment.getListAdapter().getCount());
		assertEquals(PKG, ((TextView) activity.findViewById(R.id.textViewHistoryHeading)).getText().toString());

		// The first back closes the pane and keeps the activity; only the second finishes it.
		activity.onBackPressed();
		assertEquals(0f, weight(), 0f);
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void swipeToTheRightClosesThePane() {
		View list = activity.historyFragment.getListView();
		// A rightward swipe at constant height, from x 10 through 150 to 300, covering 290 px in
		// 40 ms.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 50, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 150, 50, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 300, 50, 0));
		assertEquals(0f, weight(), 0f);
	}

	@Test
	public void leavingDualModeHidesThePaneAndShadow() {
		// Switching to a normal-sized configuration and then running the global-layout listeners
		// applies the single-pane layout: the pane collapses, the shadow turns transparent and the
		// history fragment drops its options menu.
		RuntimeEnvironment.setQualifiers("normal");
		activity.onConfigurationChanged(activity.getResources().getConfiguration());
		activity.findViewById(R.id.mainSecondRootLayout).getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(0f, weight(), 0f);
		assertEquals(0f, activity.findViewById(R.id.shadow).getAlpha(), 0f);
		assertFalse(activity.historyFragment.hasOptionsMenu());
	}
}
