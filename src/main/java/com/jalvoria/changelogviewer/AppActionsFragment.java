/*
 * Base for fragments that list installed packages and act on them. Each row action, from a menu or
 * from the row's button bar, arrives as a LocalPInfo plus a numeric id and is routed through
 * performLocalAction. That method handles open, system info and uninstall itself and passes every
 * other id to the base class. Rows are drawn by an InstalledAppsAdapter, and any content change
 * reloads all ChangeNotifier listeners.
 */
package com.jalvoria.changelogviewer;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.jalvoria.changelogviewer.layout.ScrollableButtonBar;
import com.jalvoria.changelogviewer.pinfo2.AbstractPInfo;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfo;
import com.jalvoria.changelogviewer.util.ChangeNotifier;

public abstract class AppActionsFragment extends BasePInfoListFragment {
	
	/**
	 * Registration happens in the constructor, so every instance, including each subclass,
	 * receives ChangeNotifier reloads from the moment it exists.
	 */
	public AppActionsFragment() {
		super();
		ChangeNotifier.getInstance().addListener(this);
	}

	/**
	 * Handle generic actions on this AbstractPInfo.
	 * Cast to {@link LocalPInfo} and call {@link #performLocalAction(View, LocalPInfo, int)}
	 * sub-classes should override {@link #performLocalAction(View, LocalPInfo, int)} rather than this method
	 */
	@Override
	public void handleAction(View view, AbstractPInfo pinfo, int menuId) {
		// The cast expects a LocalPInfo; any other AbstractPInfo throws ClassCastException before
		// an action runs.
		performLocalAction(view, (LocalPInfo) pinfo, menuId);
	}
	
	@Override
	public void onItemAction(View view, Object info, int menuId) {
		// Button-bar and item actions take the same route as menu actions, so one switch serves
		// both.
		performLocalAction(view, (LocalPInfo) info, menuId);
	}

	/**
	 * The menu ids match the button ids added in populateLocalButtonBar: 1 opens the app, 4 shows
	 * its system details and 5 uninstalls it. Ids 2, 3, 6 and 7, and any unknown id, reach the
	 * base class.
	 */
	public void performLocalAction(View view, LocalPInfo pinfo, int menuId) {
		switch (menuId) {
		case 1:
			try {
				// getLaunchIntentForPackage returns null for a package with no launcher activity.
				// The following setFlags call then throws, and the catch logs it instead of
				// crashing.
				Intent launchIntent = getSafeContext().getPackageManager().getLaunchIntentForPackage(pinfo.getPackageName());
				// FLAG_ACTIVITY_NEW_TASK starts the target app in its own task instead of stacking
				// it on this one.
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getSafeContext().startActivity(launchIntent);
			} catch (Exception e) {
				Logger.logError("Launch failed", e);
			}
			return;
		case 4:
            try {
            	int sdkVersion = Build.VERSION.SDK_INT;
	            // From Gingerbread on, the public application-details settings action takes the
	            // package as a "package:" URI.
	            if (sdkVersion >= Build.VERSION_CODES.GINGERBREAD) {
	        		Intent infoIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:"
	        				+ pinfo.getPackageName()));
	        		getSafeContext().startActivity(infoIntent);
	            }
	            else {
	            	// Before Gingerbread, the settings app's InstalledAppDetails activity is
	            	// opened directly, and the extra's key depends on the version. Froyo reads
	            	// "pkg" and earlier releases read "com.android.settings.ApplicationPkgName".
	            	String infoIntentName = sdkVersion == Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName";
	                // The detailed info dialog is for old versions
	                Intent infoIntent = new Intent();
	                infoIntent.setAction(Intent.ACTION_VIEW);
	                infoIntent.setClassName("com.android.settings",
	                        "com.android.settings.InstalledAppDetails");
	                infoIntent.putExtra(infoIntentName, pinfo.getPackageName());
	                getSafeContext().startActivity(infoIntent);
	            }
            } catch (Exception e) {
                Logger.logInfo("Info Launch failed", e);
            }
			return;
		case 5:
			try {
                Uri packageUri = Uri.parse("package:" + pinfo.getPackageName());
                Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
                // The uninstall dialog is started through the host activity with request code 2,
                // so the activity's result callback sees the outcome, not this fragment.
                getActivity().startActivityForResult(intent, 2);
			} catch (Exception e) {
				Logger.logError("Uninstall failed", e);
			}
			return;
		default:
			// The base handler receives the already-cast pinfo and the original id.
			super.handleAction(view, pinfo, menuId);
		}
	}

	@Override
	protected PInfoAdapter createAdapter() {
		// Subclasses that need a different adapter override createLocalAdapter, and the return
		// type keeps it an InstalledAppsAdapter.
		return createLocalAdapter();
	}

	protected InstalledAppsAdapter createLocalAdapter() {
		return new InstalledAppsAdapter(getSafeContext());
	}

	@Override
	protected void onContentChanged() {
		// The reload goes to every registered listener, not just this fragment, so all lists
		// refresh after a change.
		ChangeNotifier.getInstance().reloadAll();
	}
	
	@Override
	public void onBarAction(ScrollableButtonBar scrollableButtonBar,
			Object item) {
		populateLocalButtonBar(scrollableButtonBar, (LocalPInfo) item);
	}

	public void populateLocalButtonBar(
			ScrollableButtonBar scrollableButtonBar, LocalPInfo pinfo) {
		// Clearing first keeps repeated calls from stacking duplicate buttons.
		scrollableButtonBar.clearButtons();
		scrollableButtonBar.addButton(1, R.string.quick_open, R.drawable.ic_menu_play_clip);
		scrollableButtonBar.addButton(2, R.string.history, R.drawable.ic_menu_history);
		scrollableButtonBar.addButton(3, R.string.quick_market, R.drawable.ic_menu_shop_holo_light);
		scrollableButtonBar.addButton(4, R.string.quick_info, R.drawable.ic_menu_settings_holo_light);
		scrollableButtonBar.addButton(5, R.string.quick_uninstall, R.drawable.ic_menu_delete_holo_light);
		scrollableButtonBar.addButton(6, R.string.quick_skip, R.drawable.ic_menu_mark);
		scrollableButtonBar.addButton(7, R.string.share, R.drawable.ic_menu_share_holo_light);
	}
}
