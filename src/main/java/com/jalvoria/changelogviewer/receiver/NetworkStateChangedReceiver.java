/*
 * Waits for the network to come back, then queues PROCESS_QUEUE work for UpdateCheckService and
 * disables itself. setReceiverEnabled switches the manifest component on or off. While it is
 * disabled, the system no longer delivers these broadcasts to it.
 */
package com.jalvoria.changelogviewer.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.jalvoria.changelogviewer.Logger;
import com.jalvoria.changelogviewer.util.NetworkUtils;
import com.jalvoria.changelogviewer.service.UpdateCheckService;

public class NetworkStateChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// The connection state is logged for every event, connected or not.
		Logger.logWarning("Network Event: "+NetworkUtils.isConnected(context));
		
		if(NetworkUtils.isConnected(context)) {
			Intent i = new Intent(context, UpdateCheckService.class);
			i.setAction(UpdateCheckService.PROCESS_QUEUE);
			// The receiver is disabled right after queuing, so later network changes do not queue
			// the work again until it is re-enabled.
			WakefulIntentService.sendWakefulWork(context, i);
			
			// Disable this receiver
			setReceiverEnabled(context, false);
		}
	}

	public static void setReceiverEnabled(Context context, boolean enabled) {
        final int newState = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        ComponentName componentName = new ComponentName(context, NetworkStateChangedReceiver.class);
        PackageManager pm = context.getPackageManager();
        // DONT_KILL_APP keeps the running process alive while the component state changes.
        pm.setComponentEnabledSetting(componentName, newState, PackageManager.DONT_KILL_APP);
	}
}
