/*
 * Runs the background update check and changelog display as a wakeful intent service. Intents are
 * dispatched by action: a full check, a single app's changelog, draining the queue saved while
 * offline, or an abort request. Work that cannot reach the network is saved through
 * UpdateCheckPrefs and a connectivity receiver is enabled to resend it later. A full check gathers
 * installed and observed packages, fetches changelogs in batches of ten with optional progress,
 * and posts a summary notification. The running and abort flags are shared through preferences, so
 * stopUpdateService can stop a check running in another call.
 */
package com.jalvoria.changelogviewer.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.Html;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.jalvoria.changelogviewer.Logger;
import com.jalvoria.changelogviewer.MainActivity;
import com.jalvoria.changelogviewer.R;
import com.jalvoria.changelogviewer.pinfo2.AbstractPInfo;
import com.jalvoria.changelogviewer.pinfo2.ChangeEntry;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfo;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfoCache;
import com.jalvoria.changelogviewer.pinfo2.ObservedPInfo;
import com.jalvoria.changelogviewer.pinfo2.ObservedPInfoStore;
import com.jalvoria.changelogviewer.pinfo2.SkipUpdateInformation;
import com.jalvoria.changelogviewer.receiver.NetworkStateChangedReceiver;
import com.jalvoria.changelogviewer.receiver.NotificationReceiver;
import com.jalvoria.changelogviewer.market.PInfoSearcher;
import com.jalvoria.changelogviewer.util.AppSettings;
import com.jalvoria.changelogviewer.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UpdateCheckService extends WakefulIntentService {

    /**
     * Small icon shared by every notification this service and ProgressNotification post.
     */
    static int notificationIconRes = R.drawable.ic_stat_notify;
    private UpdateCheckPrefs prefs;

    public UpdateCheckService() {
        super("UpdateCheckService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // prefs is created here, so it is only available once onCreate has run.
        prefs = new UpdateCheckPrefs(this);
    }

    @Override
    protected void doWakefulWork(Intent i) {
        // Set before the action is examined and reset in onDestroy, so stopUpdateService only
        // requests an abort while some work is in progress.
        prefs.setCheckUpdateRunning(true);

        if (i != null && i.getAction()!= null) {
            if (i.getAction().equals(CHECK_FOR_UPDATES)) {
                if (!NetworkUtils.isConnected(this)) {
                        Logger.logWarning("UpdateCheckService: Enabling receiver." );
                        //no connection, so register a broadcast receiver for (re-)connection
                        prefs.addTask(TASK_CHECK_FOR_UPDATES);
                        // The receiver is enabled only while work is pending, so that a reconnect
                        // can trigger the queue to be processed.
                        NetworkStateChangedReceiver.setReceiverEnabled(this, true);
                    } else {
                        Logger.logWarning("UpdateCheckService: Perform check." );
                        performCheck();
                    }
            } else if (i.getAction().equals(PROCESS_QUEUE) && i.getStringExtra(EXTRA_PACKAGE_NAME) != null) {
               Bundle b = i.getExtras();
               if (b != null) {
                   String app = b.getString(EXTRA_PACKAGE_NAME);
                   if (app != null) {
                       if (!NetworkUtils.isConnected(this)) {
                           Logger.logWarning("UpdateCheckService: Enabling receiver." );
                           //no connection, so register a broadcast receiver for (re-)connection
                           prefs.addTask(app);
                           NetworkStateChangedReceiver.setReceiverEnabled(this, true);
                       } else {
                           Logger.logWarning("UpdateCheckService: Displaying changelog for " + app );
                           showChangelog(app);
                       }
                   }
               }

            } else if (i.getAction().equals(PROCESS_QUEUE)) {
                // Unlike the other offline branches, nothing is added to the queue here; the saved
                // tasks stay in place until a connected run drains them.
                if (!NetworkUtils.isConnected(this)) {
                    //no connection, so register a broadcast receiver for (re-)connection
                    NetworkStateChangedReceiver.setReceiverEnabled(this, true);
                } else {
                    // Tasks run in the order they were queued. A queued package name gets its
                    // changelog shown, and the check marker runs a full check, once for each time
                    // it was queued.
                    for(String task : prefs.getTasks()) {
                        if (task.equals(TASK_CHECK_FOR_UPDATES)) {
                            performCheck();
                        } else {
                            showChangelog(task);
                        }
                    }
                    // Cleared only after every task has run, so nothing is lost if the loop is
                    // interrupted before it ends.
                    prefs.clearTasks();
                }
            } else if (i.getAction().equals(STOP_CHECK)) {
                // Only sets the flag; a running processPackages sees it before its next batch and
                // stops.
                prefs.setAbort(true);
            }
        }
    }

    /**
     * Shows the changelog notification for one package. The package goes through the batch search
     * only if it is not already up to date. With no progress notification and checking allowed,
     * processPackages may then call setIgnored on it if its fetch fails. An unknown package (null
     * info) shows nothing.
     */
    private void showChangelog(String packageName) {
        LocalPInfo info = LocalPInfoCache.getPInfo(this, packageName);
        if (info != null) {
            if (info.getUpdateState() != AbstractPInfo.UpdateState.UpToDate) {
                List<AbstractPInfo> app = new ArrayList<AbstractPInfo>();
                app.add(info);
                processPackages(app, null, true);
            }
            // Called whether or not processing happened; showUpdatedNotification checks the update
            // state again to choose its text.
            showUpdatedNotification(info);
        }
    }

    private void showUpdatedNotification(LocalPInfo info) {
        String reason = getResources().getString(R.string.notification_text_updated);
        // The app label is put into the title string, which serves as both ticker and content
        // title.
        String title = getString(R.string.notification_app_was_updated, info.getLabel());
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.setAction("show_changes");
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setContentIntent(contentIntent)
            .setSmallIcon(notificationIconRes)
            .setTicker(title)
            .setWhen(System.currentTimeMillis())
            .setContentTitle(title)
            .setContentText(reason);

        NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
        notificationStyle.setBigContentTitle(info.getLabel() + " " + info.getVersionString());
        CharSequence text;
        // The changelog text is used only when the package is UpToDate; otherwise the placeholder
        // text is used. Newlines become <br/> because Html.fromHtml collapses plain line breaks.
        if (info.getUpdateState() == AbstractPInfo.UpdateState.UpToDate)
            text = Html.fromHtml(info.getChangeEntry().getChangelog().replace("\n", "<br/>"));
        else
            text = getString(R.string.notification_no_changelog);

        Intent deleteIntent = new Intent(this, NotificationReceiver.class);
        deleteIntent.setAction("remove_all_notifications");
        // Adds a button that broadcasts "remove_all_notifications" to NotificationReceiver;
        // FLAG_UPDATE_CURRENT lets a matching earlier PendingIntent be reused with the latest
        // content.
        PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(this, 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.addAction(R.drawable.ic_action_content_remove, getString(R.string.hide_all_notifications), pendingDeleteIntent);

        notificationStyle.bigText(text);

        notificationBuilder.setStyle(notificationStyle);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // No stored sound URI means no sound is set on the builder.
        String notificationSound = prefs.getString("pref_notificationSound", null);
        if (notificationSound != null)
            notificationBuilder.setSound(Uri.parse(notificationSound));

        boolean vibrate = prefs.getBoolean("pref_vibrate", false);
        if (vibrate)
            notificationBuilder.setVibrate(new long[] { 0L, 500L } );

        Notification notification = notificationBuilder.build();

        // Auto-cancel removes the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The package name's hash code is used as the ID, so each app gets its own notification
        // and a repeat for the same app replaces the earlier one. The summary uses ID 0 and the
        // progress notification uses ID 1.
        notificationManager.notify(info.getPackageName().hashCode(), notification);
    }

    /**
     * Runs a full check. It first requires a connection and, when settings demand it, Wi-Fi. It
     * then processes all installed and observed packages, optionally posts a summary of the
     * pending updates, and stores the time of the check.
     */
    private void performCheck() {
        if (!NetworkUtils.isConnected(getBaseContext())) {
            Logger.logWarning("No connection, service canceled.");
            return;
        }

        if (!isNetworkAllowed()) {
            Logger.logWarning("No WiFi connection, service canceled.");
            return;
        }

        long start = System.currentTimeMillis();
        
        // The cache is invalidated first, so the installed list reflects apps installed or removed
        // since the last run.
        LocalPInfoCache.invalidate();
        List<AbstractPInfo> packages = new ArrayList<AbstractPInfo>();
        packages.addAll(LocalPInfoCache.getInstalledPInfos(this));
        packages.addAll(ObservedPInfoStore.getAll());
        // Total number of packages, used as the maximum of the progress bar; processPackages
        // advances the bar by one for each result entry.
        int count = packages.size();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean enableNotifications = prefs.getBoolean("pref_notifications", true);
        boolean enableNotificationsAvailableUpdates = prefs.getBoolean("pref_notificationsAvailableUpdates", true);
        boolean enableNotificationsDuringCheck = prefs.getBoolean("pref_notificationsDuringCheck", true);
        // Summary notifications need both the main notification switch and the available-updates
        // switch; the progress notification needs the main switch and the during-check switch. All
        // three default to true.
        boolean showNotifications = (enableNotifications && enableNotificationsAvailableUpdates);
        ProgressNotification progress = null;
        if (enableNotifications && enableNotificationsDuringCheck) {
            progress = new ProgressNotification(this, count);
            // The progress notification is posted immediately at 0 so it appears before the first
            // batch, which may take a while.
            progress.updateProgress(0);
        }

        // isCheckAllowedNow is passed as the flag that lets processPackages call setIgnored on
        // packages whose fetch failed.
        processPackages(packages, progress, isCheckAllowedNow());

        if (showNotifications) {
            List<AbstractPInfo> updatedPackages = new ArrayList<AbstractPInfo>();
            boolean observed = false, nonObserved = false;
            // Update states are read after processPackages has run over these same objects. Only
            // packages with an available update that is not skipped are listed.
            for(AbstractPInfo item : packages) {
                if (item.getUpdateState() == AbstractPInfo.UpdateState.UpdateAvailable) {
                    if (item.getSkipState() == SkipUpdateInformation.SkipState.noSkipping) {
                        updatedPackages.add(item);
                        if (item instanceof LocalPInfo)
                            nonObserved = true;
                        if (item instanceof ObservedPInfo)
                            observed = true;
                    }
                }
            }
            count = updatedPackages.size();

            // The action tells MainActivity what to open: "show_updates_local" if only installed
            // apps are listed, "show_updates_observed" if only observed apps are listed, and
            // "show_updates" if both kinds are listed.
            if (count > 0)
                if (nonObserved && !observed)
                    buildSummaryNotification(updatedPackages, "show_updates_local");
                else if (!nonObserved && observed)
                    buildSummaryNotification(updatedPackages, "show_updates_observed");
                else
                    buildSummaryNotification(updatedPackages, "show_updates");
        }

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
        // The check time is stored even if the check was aborted part way through, since abort
        // only cuts processPackages short.
        editor.putLong("pref_lastCheck", System.currentTimeMillis());
        editor.commit();
        // Refreshed after the write, so AppSettings picks up the new last-check time.
        AppSettings.refresh(this);

        Logger.logDebug("Check finished in " + (System.currentTimeMillis() - start)/1000 + " seconds");
    }

    /**
     * Fetches changelogs for the packages in batches of ten. Example: 25 packages give batches
     * starting at 0, 10 and 20, of sizes 10, 10 and 5. The abort flag is checked before each
     * batch. The progress notification, if any, advances once per result and is cancelled at the
     * end, including after an abort.
     */
    private void processPackages(List<AbstractPInfo> packages, ProgressNotification progress, boolean isUpdateCheckingAllowed) {
        int index = 0;
        //check if carrier is US
        TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // True only when the SIM's country code is "us"; it decides below whether failed packages
        // are passed to setIgnored.
        boolean usNetwork = manager.getSimCountryIso().toLowerCase(Locale.getDefault()).equals("us");
        //PInfoSearcher: bulk search in batches of 10
        PInfoSearcher searcher = PInfoSearcher.getInstance(this);
        for (int start = 0; start < packages.size(); start += 10) {
            if (prefs.isAbort()) {
                // The flag is cleared as soon as it is acted on, so the next check does not stop
                // at once.
                prefs.setAbort(false);
                break;
            }
            List<AbstractPInfo> packagesToProcess = new ArrayList<AbstractPInfo>(10);
            for(int i = 0; i < 10 && start + i < packages.size(); i++) {
                packagesToProcess.add(packages.get(start + i));
            }
            // The boolean in each entry is false for packages counted as failed below. The
            // progress index counts result entries, not the requested packages, so the bar ends
            // short of max if a batch returns fewer entries.
            Map<AbstractPInfo,Boolean> results = searcher.fetchChangelogs(packagesToProcess, true);

            for(Map.Entry<AbstractPInfo,Boolean> entry : results.entrySet()) {
                if (!entry.getValue())
                    if (isUpdateCheckingAllowed) {
                        AbstractPInfo p = entry.getKey();
                        // setIgnored is called only if checking is allowed, the fetch failed, the
                        // SIM is not from the US, and, for an installed package, it is not pinned.
                        // Example: a non-US SIM with an unpinned local package whose fetch failed
                        // qualifies; with a US SIM nothing qualifies.
                        boolean ignore = !usNetwork;
                        if (p instanceof LocalPInfo) {
                            ignore = ignore && !((LocalPInfo)p).isPinned();
                        }
                        if (ignore) {
                            searcher.setIgnored(p, false);
                        }
                    }
                index++;
                if (progress != null)
                    progress.updateProgress(index);
            }
        }
        // Cancelled in all cases, so the ongoing notification never stays behind.
        if (progress != null)
            progress.cancel();
    }

    /**
     * Returns false only when Wi-Fi is required and the active network is known and is not Wi-Fi.
     * With no active network it returns true; performCheck has already checked the connection
     * before calling this.
     */
    private boolean isNetworkAllowed() {
        // Refreshed before reading so the Wi-Fi setting reflects the latest saved preferences.
        AppSettings.refresh(this);
        if (AppSettings.getInstance(this).isWifiRequired()) {
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager.getActiveNetworkInfo() != null && connManager.getActiveNetworkInfo().getType() != ConnectivityManager.TYPE_WIFI)
                return false;
        } //else mobile is allowed
        return true;
    }

    /**
     * Returns true only if checking is enabled and either Wi-Fi-only checking is off or the active
     * network is Wi-Fi. With no active network and Wi-Fi-only on, it returns false.
     */
    private boolean isCheckAllowedNow() {
        AppSettings settings = AppSettings.getInstance(this);
        if (settings.isCheckEnabled()) {
            if (settings.isWifiOnlyCheck()) {
                ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connManager.getActiveNetworkInfo() != null && connManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI)
                    return true; //wifi connection
                else
                    return false; //wifi only check enabled, but no wifi connection
            }
            else //not wifi only check enabled
                return true;
        } else //checking not enabled
            return false;
    }

    /**
     * Builds and posts the summary under ID 0, so each new summary replaces the last one. With a
     * single package it shows that changelog with a market button, plus a skip button for an
     * installed app or a seen button for an observed app. With several packages it lists the
     * labels inbox-style.
     */
    private Notification buildSummaryNotification(List<AbstractPInfo> packages, String notificationAction) {
        int count = packages.size();
        // The plural form is chosen by count, and count is also substituted into the text.
        String reason = getResources().getQuantityString(R.plurals.notificationTextUpdates, count, count);
        String title = getString(R.string.app_name);

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.setAction(notificationAction);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setContentIntent(contentIntent)
            .setSmallIcon(notificationIconRes)
            .setTicker(title)
            .setWhen(System.currentTimeMillis())
            .setContentTitle(title)
            .setContentText(reason)
            .setNumber(count);

        if (count == 1) {
            AbstractPInfo pInfo = packages.get(0);
            ChangeEntry changeEntry = pInfo.getChangeEntry();
            NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
            // Uses the version name from the fetched change entry, the new version, rather than
            // the installed one.
            notificationStyle.setBigContentTitle(pInfo.getLabel() + " " + changeEntry.getVersionName());

            notificationStyle.bigText(Html.fromHtml(changeEntry.getChangelog().replace("\n", "<br/>")));
            notificationBuilder.setStyle(notificationStyle);

            Intent actionIntent = new Intent(this, MainActivity.class);
            actionIntent.setAction("open_market_app");
            actionIntent.putExtra("packageName", pInfo.getPackageName());
            actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The package name travels as an extra. Since PendingIntents that differ only in
            // extras match, FLAG_UPDATE_CURRENT makes sure the newest package name is delivered.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.addAction(R.drawable.ic_menu_shop_holo_dark, getString(R.string.quick_market), pendingIntent);

            if (pInfo instanceof LocalPInfo) {
                Intent skipIntent = new Intent(this, NotificationReceiver.class);
                skipIntent.setAction("skip_app");
                skipIntent.putExtra("packageName", pInfo.getPackageName());
                pendingIntent = PendingIntent.getBroadcast(this, 0, skipIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.addAction(R.drawable.ic_action_av_next, getString(R.string.quick_skip), pendingIntent);
            }
            if (pInfo instanceof ObservedPInfo) {
                Intent markSeenIntent = new Intent(this, NotificationReceiver.class);
                markSeenIntent.setAction("mark_observed_app_seen");
                markSeenIntent.putExtra("packageName", pInfo.getPackageName());
                pendingIntent = PendingIntent.getBroadcast(this, 0, markSeenIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.addAction(R.drawable.ic_menu_check, getString(R.string.seen), pendingIntent);
            }

        } else {
            NotificationCompat.InboxStyle notificationStyle = new NotificationCompat.InboxStyle();
            notificationStyle.setBigContentTitle(reason);

            String line;
            // Stays true only if every listed package is observed; any installed app turns it
            // false and removes the "mark all seen" button.
            boolean onlyObservedApps = true;
            for(AbstractPInfo pInfo : packages) {
                line = "• " + pInfo.getLabel();
                if (pInfo instanceof ObservedPInfo) {
                    // A trailing asterisk marks observed apps in the list.
                    line += "*";
                } else {
                    onlyObservedApps = false;
                }
                notificationStyle.addLine(line);
            }
            notificationBuilder.setStyle(notificationStyle);

            Intent actionIntent = new Intent(this, MainActivity.class);
            actionIntent.setAction("open_market");
            // No package extra is needed here, so flags are 0, unlike the single-app market
            // action.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, actionIntent, 0);
            notificationBuilder.addAction(R.drawable.ic_menu_shop_holo_dark, getString(R.string.quick_market), pendingIntent);

            if (onlyObservedApps) {
                Intent markSeenIntent = new Intent(this, NotificationReceiver.class);
                markSeenIntent.setAction("mark_all_observed_apps_seen");
                pendingIntent = PendingIntent.getBroadcast(this, 0, markSeenIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.addAction(R.drawable.ic_menu_check, getString(R.string.seen), pendingIntent);
            }
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        String notificationSound = prefs.getString("pref_notificationSound", null);
        if (notificationSound != null)
            notificationBuilder.setSound(Uri.parse(notificationSound));

        boolean vibrate = prefs.getBoolean("pref_vibrate", false);
        if (vibrate)
            notificationBuilder.setVibrate(new long[] { 0L, 500L });

        Notification notification = notificationBuilder.build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(0, notification);
        // The returned Notification is not used by either caller in this service; posting it is
        // what matters.
        return notification;
    }


    /**
     * Actions dispatched by doWakefulWork; PROCESS_QUEUE with EXTRA_PACKAGE_NAME shows one app's
     * changelog, and without it drains the saved queue.
     */
    public static final String PROCESS_QUEUE = "com.jalvoria.changelogviewer.PROCESS_QUEUE";
    public static final String CHECK_FOR_UPDATES = "com.jalvoria.changelogviewer.CHECK_FOR_UPDATES";
    public static final String STOP_CHECK = "com.jalvoria.changelogviewer.STOP_CHECK";

    public static final String EXTRA_PACKAGE_NAME = "com.jalvoria.changelogviewer.EXTRA_PACKAGE_NAME";

    /**
     * Queue marker for a full check; it is stored next to package names, so a package must never
     * be named this.
     */
    public static final String TASK_CHECK_FOR_UPDATES = "TASK_CHECK_FOR_UPDATES";

    @Override
    public void onDestroy() {
        // Both flags are reset when the service ends, so a stale abort cannot stop the next run
        // and stopUpdateService stops seeing it as running.
        prefs.setAbort(false);
        prefs.setCheckUpdateRunning(false);
        super.onDestroy();
    }

    /**
     * Asks a running check to stop by setting the abort flag through a fresh prefs instance.
     * Nothing happens if no run is marked as in progress, so no abort is left pending.
     */
    public static void stopUpdateService(Context context) {
        Logger.logInfo("Stopping Service");
        if (new UpdateCheckPrefs(context).isCheckUpdateRunning())
            new UpdateCheckPrefs(context).setAbort(true);
    }
}
