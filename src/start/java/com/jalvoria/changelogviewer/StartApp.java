/*
 * Runs the app once as a single JUnit test under Robolectric and reports what it shows. The
 * stubbed packages are installed and the network faked before the launcher activity is resolved
 * and built, so the app sees them from its first call. After the main thread settles, the test
 * prints the section, every pager page and the rows each list has laid out, then draws the decor
 * view into a PNG when native graphics exist.
 */
package com.jalvoria.changelogviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): starts the app on Robolectric's Android, its host here. The launcher
 * activity comes from the manifest, the device's installed apps from stubs/device-packages.tsv
 * (package, label, version code, version name) and the market from the catalog of stubs/. Prints
 * what the screen shows and saves the window as target/start.png.
 */
@RunWith(StartApp.Host.class)
public class StartApp {
	/** Robolectric's native graphics, which draw the window, exist for Linux on x86-64 and for macOS. */
	static final boolean NATIVE_GRAPHICS = System.getProperty("os.name").startsWith("Mac")
			|| System.getProperty("os.arch").matches("amd64|x86_64");

	/**
	 * Runner that chooses the graphics mode; the static block runs when the class is initialized,
	 * before the constructor hands over to RobolectricTestRunner.
	 */
	public static class Host extends RobolectricTestRunner {
		static {
			System.setProperty("robolectric.graphicsMode", NATIVE_GRAPHICS ? "NATIVE" : "LEGACY");
		}

		public Host(Class<?> testClass) throws org.junit.runners.model.InitializationError {
			super(testClass);
		}
	}

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Each line is split on tabs; comment lines and lines with fewer than four fields are
		// skipped. split drops trailing empty strings, so a line with an empty version name also
		// has three fields and is skipped. "com.x\tX\t3\t3.0" installs com.x labelled X with code
		// 3 and name 3.0; a non-numeric code makes parseInt throw and the run fail.
		for (String line : Files.readAllLines(new File("stubs/device-packages.tsv").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (line.startsWith("#") || f.length < 4)
				continue;
			PackageInfo info = new PackageInfo();
			info.packageName = f[0];
			info.versionCode = Integer.parseInt(f[2]);
			info.versionName = f[3];
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = f[0];
			// With nonLocalizedLabel set, the package manager reports this text as the label
			// instead of looking it up in resources.
			info.applicationInfo.nonLocalizedLabel = f[1];
			info.applicationInfo.sourceDir = "/data/app/" + f[0] + ".apk";
			info.applicationInfo.enabled = true;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is a connected Wi-Fi one, so the app's checks see both connected and
		// on Wi-Fi.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ActivityInfo launcher = app.getPackageManager().resolveActivity(launch, 0).activityInfo;
		// A launcher entry that is an activity-alias names its real class in targetActivity;
		// otherwise name is the class.
		String name = launcher.targetActivity != null ? launcher.targetActivity : launcher.name;
		System.out.println("Launcher: " + launcher.name + " -> " + name);
		// setup() takes the activity through create, start, resume and becoming visible.
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch).setup().get();
		settle();

		SherlockFragmentActivity screen = (SherlockFragmentActivity) activity;
		// Without a selected tab the activity title stands for the section.
		CharSequence section = screen.getSupportActionBar().getSelectedTab() != null
				? screen.getSupportActionBar().getSelectedTab().getText() : activity.getTitle();
		System.out.println("Section: " + section);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.mainPager);
		PagerAdapter pages = pager.getAdapter();
		// The current page is marked with a star. Rows print only for pages whose fragment is a
		// ListFragment with a created view, and only for rows the list has laid out as children.
		for (int i = 0; i < pages.getCount(); i++) {
			System.out.println((i == pager.getCurrentItem() ? "* " : "  ") + "Page " + pages.getPageTitle(i));
			// FragmentPagerAdapter's tag of a page's fragment
			Fragment page = screen.getSupportFragmentManager().findFragmentByTag(
					"android:switcher:" + R.id.mainPager + ":" + ((FragmentPagerAdapter) pages).getItemId(i));
			if (page instanceof ListFragment && page.getView() != null) {
				ListView list = ((ListFragment) page).getListView();
				for (int row = 0; row < list.getChildCount(); row++) {
					System.out.println("    " + texts(list.getChildAt(row), new StringBuilder()));
				}
			}
		}

		if (!NATIVE_GRAPHICS) {
			System.out.println("Window not saved: Robolectric has no native graphics for this machine");
			return;
		}
		View window = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		// mkdirs creates target/ when it is missing; an existing start.png is overwritten.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window saved: " + png.getAbsolutePath());
	}

	/** Lets the lists load in the background and the main thread run what they post. */
	private static void settle() throws InterruptedException {
		// Forty rounds of a 50 ms sleep followed by running everything queued on the main looper,
		// about two seconds in all, so results that background loads post get handled.
		for (int i = 0; i < 40; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Walks the view tree depth first, skipping views that are not VISIBLE together with their
	 * children, and appends the text of each non-empty TextView, newlines turned into spaces, with
	 * " | " between texts; a row showing "Maps" and "2.0" yields "Maps | 2.0".
	 */
	private static StringBuilder texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE)
			return out;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText().toString().replace('\n', ' '));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
		return out;
	}
}
