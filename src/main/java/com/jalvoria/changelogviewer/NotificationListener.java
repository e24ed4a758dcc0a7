package com.jalvoria.changelogviewer;

import android.annotation.TargetApi;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationListener extends NotificationListenerService {

	public NotificationListener() {
		super();
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		int id = sbn.getId();
		String pkg = sbn.getPackageName();
		String tag = sbn.getTag();
		Logger.logDebug("Notification from " + pkg);
		// Only this package name, matched ignoring case, is cancelled; other notifications are
		// just logged. From API 21 the three-argument cancel is ignored, so the key is used.
		if (pkg.equalsIgnoreCase("com.android.vending")) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				cancelNotification(sbn.getKey());
			} else {
				cancelNotification(pkg, tag, id);
			}
		}
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
	}

}
