/*
 * Shows an ongoing status-bar progress notification while an update check runs, and removes it
 * when the check ends. The constructor only prepares the notification; nothing appears until
 * updateProgress is called. Each update posts under the fixed ID 1, which cancel later removes. On
 * API 14 and up a NotificationCompat builder is kept and rebuilt on every update; below that, a
 * Notification with a custom RemoteViews progress bar is created once and its view changed in
 * place. Tapping either form broadcasts a stop action to AlarmReceiver.
 */
package com.jalvoria.changelogviewer.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.jalvoria.changelogviewer.R;
import com.jalvoria.changelogviewer.receiver.AlarmReceiver;

class ProgressNotification {
    private Notification notification;
    private NotificationCompat.Builder builder;
    private final NotificationManager manager;
    /**
     * Upper bound of the progress bar, fixed at construction; performCheck passes the number of
     * packages it is about to check.
     */
    private final int max;
    /**
     * Decided once from the SDK level, so updateProgress always takes the same path the
     * constructor used to create the notification.
     */
    private final boolean useBuilder;
    private final Context context;

    public ProgressNotification(Context context, int max) {
        this.context = context;
        this.max = max;
        manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        useBuilder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        notification = null;
        builder = null;

        if (useBuilder) {
            //Build.VERSION.SDK_INT >= 14, use Builder to create notification
            builder = createBuilder(max, manager);
            // This first build is not posted here; the caller must call updateProgress
            // (performCheck passes 0) before anything shows.
            notification = builder.build();
        } else {
            //Build.VERSION.SDK_INT < 14, create notification the "old" way
            notification = createLegacyNotification(max, manager);
        }
    }

    public void updateProgress(int progress) {
        if (useBuilder) {
            // The builder holds the progress state, so it must be rebuilt: the Notification from
            // an earlier build would not show the new value.
            builder.setProgress(max, progress, false);
            notification = builder.build();
        } else {
            // On the legacy path the stored RemoteViews is changed in place, so reposting the same
            // Notification object shows the new value.
            notification.contentView.setProgressBar(R.id.notification_progressBar, max, progress, false);
        }
        // Reusing ID 1 replaces the shown notification instead of adding another one.
        manager.notify(1, notification);
    }

    public void cancel() {
        manager.cancel(1);
    }

    private NotificationCompat.Builder createBuilder(int max, NotificationManager manager) {
        String ticker = getString(R.string.checkingUpdates1);
        String title = getString(R.string.checkingUpdates2);
        Intent stopIntent = new Intent(context, AlarmReceiver.class);
        stopIntent.setAction("com.jalvoria.changelogviewer.AlarmReceiver.STOP_SERVICE");
        // Tapping the notification sends this broadcast to AlarmReceiver with the stop action; the
        // request code and flags are both 0.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, stopIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setContentIntent(pendingIntent)
        .setSmallIcon(UpdateCheckService.notificationIconRes)
        .setTicker(ticker)
        .setContentText(title)
        .setWhen(System.currentTimeMillis())
        .setContentTitle(ticker)
        .setProgress(max, 0, false)
        .setOngoing(true);

        return builder;
    }

    private Notification createLegacyNotification(int max, NotificationManager manager) {
        String ticker = getString(R.string.checkingUpdates);
        Notification notification = new Notification(UpdateCheckService.notificationIconRes, ticker, System.currentTimeMillis());
        // Same effect as setOngoing on the builder path: the user cannot dismiss it.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        // Pre-14 notifications get the progress bar from this custom layout, which must contain
        // R.id.notification_progressBar for updateProgress to work.
        notification.contentView = new RemoteViews(context.getPackageName(), R.layout.status_bar_latest_event_content);
        notification.contentView.setProgressBar(R.id.notification_progressBar, max, 0, false);

        Intent stopIntent = new Intent(context, AlarmReceiver.class);
        stopIntent.setAction("com.jalvoria.changelogviewer.AlarmReceiver.STOP_SERVICE");
        notification.contentIntent = PendingIntent.getBroadcast(context, 0, stopIntent, 0);

        return notification;
    }

    private String getString(int id) {
        return context.getString(id);
    }
}
