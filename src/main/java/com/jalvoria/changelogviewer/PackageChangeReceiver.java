/*
 * Runs when a package is installed or removed while the main activity is open. It stores the
 * removal or handles the addition through InstallReceiver, then asks all ChangeNotifier listeners
 * to reload.
 */
package com.jalvoria.changelogviewer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvoria.changelogviewer.receiver.InstallReceiver;
import com.jalvoria.changelogviewer.util.ChangeNotifier;

class PackageChangeReceiver extends BroadcastReceiver {
	
	final MainActivity activity;
	
	PackageChangeReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (InstallReceiver.isPackageRemoved(intent)) {
			InstallReceiver.recordPackageRemoved(activity, intent);
		} else if (InstallReceiver.isPackageAdded(intent)) {
			InstallReceiver.handlePackageAdded(activity, intent);
        }
		
		// A change to this app's own package does not start a reload.
		if (!InstallReceiver.getPackageNameFromIntent(intent).equals(activity.getPackageName())) {
			ChangeNotifier.getInstance().reloadAll();
			// A secondary reload follows the main one for every other package.
			ChangeNotifier.getInstance().reloadSecondary();
		}
	}
}
