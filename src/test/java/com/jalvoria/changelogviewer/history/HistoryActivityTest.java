/*
 * Opens HistoryActivity for a package with three recorded versions and checks its rows, title and
 * share intent. setUp saves versions 1 to 3, each with HTML text and a date that grows with the
 * version. Rows are built straight from the list fragment's adapter. The share intent is read from
 * ActionBarSherlock's chooser model.
 */
package com.jalvoria.changelogviewer.history;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jalvoria.changelogviewer.R;
import com.jalvoria.changelogviewer.TestState;
import com.jalvoria.changelogviewer.pinfo2.ChangeEntry;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
	private static final String PKG = "com.example.notes";
	private Context context;

	@Before
	public void setUp() {
		context = TestState.reset();
		for (int v = 1; v <= 3; v++) {
			HistoryManager.getInstance(context).saveEntry(
					new ChangeEntry(PKG, "<b>Fix " + v + "</b>\nmore", "1." + v, v, new Date(v * 1000000000000L / 3)));
		}
	}

	private HistoryActivity open() {
		return Robolectric.buildActivity(HistoryActivity.class, new Intent().putExtra("packageName", PKG))
				.setup().get();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheVersionsNewestFirstWithDatesAndHtml() {
		HistoryActivity activity = open();
		// With no installed app of that name, the title is the bare package name.
		assertEquals(PKG, activity.getTitle().toString());
		HistoryListFragment fragment = (HistoryListFragment) activity.getSupportFragmentManager()
				.findFragmentById(android.R.id.content);
		ListAdapter adapter = fragment.getListView().getAdapter();
		assertEquals(3, adapter.getCount());
		for (int i = 0; i < 3; i++) {
			// Row i shows version 3 - i, so the newest comes first.
			int v = 3 - i;
			View row = adapter.getView(i, null, fragment.getListView());
			assertEquals("1." + v, text(row, R.id.textViewVersion));
			// The date is shown in the locale's date format, wrapped in parentheses.
			assertEquals("(" + android.text.format.DateFormat.getDateFormat(activity)
					.format(new Date(v * 1000000000000L / 3)) + ")", text(row, R.id.textViewDate));
			CharSequence changelog = ((TextView) row.findViewById(R.id.textViewChangelog)).getText();
			// The HTML is rendered: the tags are removed, the text and line break remain, and
			// exactly one bold style span is left.
			assertEquals("Fix " + v + "\nmore", changelog.toString());
			Spanned spanned = (Spanned) changelog;
			assertEquals(1, spanned.getSpans(0, changelog.length(), StyleSpan.class).length);
		}
	}

	@Test
	public void titleNamesAnInstalledApp() {
		TestState.install(PKG, "Notes", 3, false);
		// For an installed app, the title is the history string, a colon and the app's label.
		assertEquals(context.getString(R.string.history) + ": Notes", open().getTitle().toString());
	}

	@Test
	public void shareIntentCarriesTheFullChangelog() throws Exception {
		// The chooser model is ActionBarSherlock's class, reached reflectively. The model for
		// "share_history.xml" is shared, so its intent is cleared first so that the intent read
		// after open comes from the activity.
		Object model = ReflectionHelpers.callStaticMethod(
				Class.forName("com.actionbarsherlock.widget.ActivityChooserModel"), "get",
				ClassParameter.from(Context.class, context), ClassParameter.from(String.class, "share_history.xml"));
		ReflectionHelpers.callInstanceMethod(model, "setIntent", ClassParameter.from(Intent.class, null));
		open();
		Intent share = ReflectionHelpers.callInstanceMethod(model, "getIntent");
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text keeps the raw HTML: each version name, a newline, the changelog and a
		// blank line, newest first.
		assertEquals("1.3\n<b>Fix 3</b>\nmore\n\n1.2\n<b>Fix 2</b>\nmore\n\n1.1\n<b>Fix 1</b>\nmore\n\n",
				share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
