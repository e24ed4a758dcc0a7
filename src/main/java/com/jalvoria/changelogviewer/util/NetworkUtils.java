/*
 * Static helpers for the app's lists and actions: two comparators over AbstractPInfo items, checks
 * of the active network, a dp-to-pixel conversion, and builders of intents for the market and for
 * sharing text. Nothing is kept between calls; each helper works on the Context it is given.
 */
package com.jalvoria.changelogviewer.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.TypedValue;

import com.jalvoria.changelogviewer.pinfo2.AbstractPInfo;

import java.util.Comparator;

public class NetworkUtils {

	/** By label, ignoring case. */
	public static final Comparator labelComparator = new Comparator() {
		@Override
		public int compare(Object a, Object b) {
			// Both items must be AbstractPInfo or the cast throws ClassCastException; labels
			// compare without regard to case, so "apple" sorts before "Banana".
			return ((AbstractPInfo) a).getLabel().compareToIgnoreCase(((AbstractPInfo) b).getLabel());
		}
	};

	/** The apps' own order. */
	public static final Comparator defaultComparator = new Comparator() {
		@Override
		public int compare(Object a, Object b) {
			return ((AbstractPInfo) a).compareTo(b);
		}
	};

	public static boolean isConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// A null NetworkInfo means there is no active network, and counts as not connected.
		return info != null && info.isConnected();
	}

	public static boolean isOnWifi(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// Only a connected network of type Wi-Fi counts; a connected mobile network gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}

	public static int dpToPx(int dp, Context context) {
		// applyDimension multiplies by the display density, and the cast truncates: 3 dp at
		// density 1.5 gives 4.5 and then 4 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	/** Opens the market app. */
	public static Intent getMarketIntent() {
		Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MARKET);
		// The new-task flag lets the intent be started from a Context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/** Opens the market page of one app. */
	public static Intent getMarketIntent(String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public static void shareText(String text, Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// A null title leaves the chooser its default heading; the flag goes on the chooser
		// because the chooser is the intent actually started.
		Intent chooser = Intent.createChooser(intent, null);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
