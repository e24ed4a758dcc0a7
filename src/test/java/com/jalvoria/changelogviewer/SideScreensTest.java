/*
 * Exercises three side screens. The ID status screen reports and accepts an ID, the premium
 * migrate screen writes a backup and links to the market, and the icon test screen fetches an
 * icon. idStatus writes the ID into the default preferences before building a new HowtoIDActivity,
 * so the status text and colour reflect that stored value. Each screen is built with Robolectric
 * and driven by clicking its buttons.
 */
package com.jalvoria.changelogviewer;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvoria.changelogviewer.pinfo2.PInfoTestActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SideScreensTest {
	private Application app;

	@Before
	public void setUp() {
		TestState.reset();
		// The application is read from RuntimeEnvironment after reset and is the same instance
		// reset prepared.
		app = RuntimeEnvironment.getApplication();
	}

	private TextView idStatus(String storedId) {
		// commit writes synchronously, so the activity built next reads the new ID.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_id", storedId).commit();
		HowtoIDActivity activity = Robolectric.buildActivity(HowtoIDActivity.class).setup().get();
		return (TextView) activity.findViewById(R.id.textViewIDStatus);
	}

	@Test
	public void theStatusTellsWhetherAnIdIsStored() {
		TextView status = idStatus("3f2a");
		assertEquals(app.getString(R.string.id_valid), status.getText().toString());
		assertEquals(Color.GREEN, status.getCurrentTextColor());
		// An empty ID counts as missing and is shown with the invalid text in red.
		status = idStatus("");
		assertEquals(app.getString(R.string.id_invalid), status.getText().toString());
		assertEquals(Color.RED, status.getCurrentTextColor());

		// With activity checking on, a startActivity that no activity resolves throws. The button
		// is expected to report that with the diagnostics_missing toast.
		shadowOf(app).checkActivities(true);
		// The button is found from the status view's root, which belongs to the second activity
		// built above.
		status.getRootView().findViewById(R.id.buttonGetID).performClick();
		assertEquals(app.getString(R.string.diagnostics_missing), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theManualDialogStoresTheTypedId() {
		TextView status = idStatus("");
		status.getRootView().findViewById(R.id.buttonGetIDManually).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("4b7c");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling delivers the work posted by the positive button before the stored ID and status
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("4b7c", PreferenceManager.getDefaultSharedPreferences(app).getString("pref_id", null));
		assertEquals(app.getString(R.string.id_valid), status.getText().toString());
	}

	@Test
	public void theMigrateButtonWritesTheBackup() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PremiumMigrateActivity activity = Robolectric.buildActivity(PremiumMigrateActivity.class).setup().get();
		activity.findViewById(R.id.buttonExportData).performClick();
		File backup = new File(Environment.getExternalStorageDirectory(), "ChangelogDroidBackup");
		// The backup is a ChangelogDroidBackup directory holding a prefs file and a data
		// directory.
		assertTrue(new File(backup, "prefs").isFile());
		assertTrue(new File(backup, "data").isDirectory());

		Button download = (Button) activity.findViewById(R.id.buttonDownloadCD);
		assertTrue(!download.getText().toString().endsWith("."));
		download.performClick();
		Intent market = shadowOf(app).getNextStartedActivity();
		// The download button opens the market page for this app's own package name.
		assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
	}

	@Test
	public void theIconButtonShowsTheCatalogIcon() throws Exception {
		PInfoTestActivity activity = Robolectric.buildActivity(PInfoTestActivity.class).setup().get();
		ImageView icon = (ImageView) activity.findViewById(R.id.imageViewTest);
		// The icon stays hidden until a fetch completes.
		assertEquals(View.GONE, icon.getVisibility());
		activity.findViewById(R.id.buttonGet).performClick();
		// Polls up to 200 times at 50 ms, about 10 seconds, idling the main looper each time so
		// that results posted back from the fetch are delivered.
		for (int i = 0; i < 200 && icon.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Bitmap shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
		// Pixels are compared with stubs/market-icon.png, a path resolved against the working
		// directory.
		assertTrue(BitmapFactory.decodeFile("stubs/market-icon.png").sameAs(shown));
	}
}
