/*
 * Stores and reads the changelog history kept in the table built by HistoryDatabaseHelper, behind
 * one shared instance. Writes go through recordVersion, which dates the entry, saves it with
 * saveEntry and then prunes old rows. saveEntry inserts a new version or, for a version already
 * stored, rewrites its row. Reads return cursors for lists, the newest entry per package through
 * an in-memory cache, or the whole history as text. saveEntry evicts the package from that cache,
 * and reset replaces the helper after deleting the database file.
 */
package com.jalvoria.changelogviewer.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;

import com.jalvoria.changelogviewer.util.AppSettings;
import com.jalvoria.changelogviewer.interfaces.ValueHolder;
import com.jalvoria.changelogviewer.pinfo2.AbstractPInfo;
import com.jalvoria.changelogviewer.pinfo2.AbstractPInfo.UpdateState;
import com.jalvoria.changelogviewer.pinfo2.ChangeEntry;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HistoryManager
{
    /**
     * Result of checkStored: no matching row, a row with an empty changelog, or a row with text.
     */
    public enum StoredType
    {
        NOT_STORED, STORED_EMPTY, STORED
    }

    private static HistoryManager instance;

    /**
     * Newest entry per package as returned by getLatest; only non-null results are kept here.
     */
    private final Map<String, ChangeEntry> cache = new HashMap<String, ChangeEntry>();
    private HistoryDatabaseHelper dbHelper;
    /**
     * Read once when the instance is built, so later changes to the setting don't affect this
     * instance.
     */
    private final boolean recordingDisabled;
    private final AppSettings settings;

    public static synchronized HistoryManager getInstance(Context context)
    {
        if (instance == null) {
            instance = new HistoryManager(context);
        }
        return instance;
    }

    /**
     * Closes the current helper, deletes the database file and installs a new helper, which
     * creates an empty table on next open. The latest-entry cache is left untouched.
     */
    public static synchronized void reset(Context context)
    {
        HistoryManager manager = getInstance(context);
        manager.dbHelper.close();
        context.deleteDatabase(HistoryDatabaseHelper.DATABASE_NAME);
        manager.dbHelper = new HistoryDatabaseHelper(context);
    }

    private HistoryManager(Context context)
    {
        dbHelper = new HistoryDatabaseHelper(context);
        settings = AppSettings.getInstance(context);
        recordingDisabled = settings.isRecordingDisabled();
    }

    public void close()
    {
        dbHelper.close();
    }

    /**
     * Obtains the writable database and closes it at once; later calls through the helper open it
     * again.
     */
    public void closeWritable()
    {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.close();
    }

    /**
     * Ordered by version code descending, with ties broken by version name in descending text
     * order. The caller must close the returned cursor.
     */
    public Cursor queryHistory(String packageName)
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return db.query("history",
                        null,
                        "packagename = ?",
                        new String[] {
                            packageName
                        },
                        null,
                        null,
                        "version_code DESC, version_name DESC");
    }
    
    public ChangeEntry getLatest(AbstractPInfo pInfo)
    {
        return getLatest(pInfo.getPackageName());
    }

    public ChangeEntry getLatest(String packageName)
    {
        return getLatest(packageName, true);
    }

    /**
     * With useCache false the database is always queried, and a found entry still replaces the
     * cached one.
     */
    public ChangeEntry getLatest(String packageName, boolean useCache)
    {
        // Validate.notNull throws NullPointerException with this message.
        org.apache.commons.lang3.Validate.notNull(packageName, "packageName mustn't be null");
        
        ChangeEntry entry;
        if (useCache) {
            entry = cache.get(packageName);
            if (entry != null) {
                return entry;
            }
        }

        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("history",
                        null,
                        "packagename = ?",
                        new String[] { packageName },
                        null,
                        null,
                        "version_code DESC, version_name DESC",
                        "1");
        entry = readEntry(packageName, cursor);

        // Misses are not cached, so a package without history is queried every time.
        if (entry != null) {
            cache.put(packageName, entry);
        }

        return entry;
    }

    /**
     * Reads the first row into a ChangeEntry, or returns null if there are no rows; the cursor is
     * closed in both cases.
     */
    private static ChangeEntry readEntry(String packageName, Cursor cursor)
    {
        ChangeEntry entry;
        if (cursor.getCount() == 0) {
            cursor.close();
            entry = null;
        }
        else {
            cursor.moveToFirst();
            String changelog = cursor.getString(cursor.getColumnIndex("changelog"));
            String versionName = cursor.getString(cursor.getColumnIndex("version_name"));
            int versionCode = cursor.getInt(cursor.getColumnIndex("version_code"));
            long timestamp = cursor.getLong(cursor.getColumnIndex("save_date"));
            // save_date holds epoch milliseconds.
            Date changeDate = new Date(timestamp);
            cursor.close();
            entry = new ChangeEntry(packageName, changelog, versionName, versionCode, changeDate);
        }
        return entry;
    }

    public void clearCache()
    {
        cache.clear();
    }

    public void recordVersion(AbstractPInfo pInfo, String changelog, String versionName, int versionCode)
    {
        // Nulls become empty strings to fit the NOT NULL columns; saveEntry never lets an empty
        // changelog overwrite a stored row.
        changelog = changelog == null ? "" : changelog;
        versionName = versionName == null ? "" : versionName;
        
        long now;
        // For an installed package, a version it can update to is dated now and any other state
        // takes the install date; packages not installed locally are dated now.
        if (pInfo instanceof LocalPInfo) {
            LocalPInfo localPInfo = (LocalPInfo) pInfo;
            UpdateState state = localPInfo.getUpdateState(versionCode); 
            if (state == UpdateState.UpdateAvailable) {
                now = System.currentTimeMillis();
            }
            else {
                now = localPInfo.getInstallDate().getTime();
            }
        }
        else {
            now = System.currentTimeMillis();
        }
        
        ChangeEntry entry = new ChangeEntry(pInfo.getPackageName(), changelog, versionName, versionCode, new Date(now));
        saveEntry(entry);
        // Only while recording is disabled are rows with a lower version code removed, which
        // leaves this version and newer ones.
        if (recordingDisabled) {
            deleteBefore(pInfo.getPackageName(), entry.getVersionCode());
        }
        // Versions of every package saved longer ago than the days kept (pref_deleteOlder) go. A
        // package's newest version stays, as an installed one is dated by its install time.
        long keptSince = System.currentTimeMillis() - settings.getDeleteOlderDays() * DateUtils.DAY_IN_MILLIS;
        dbHelper.getWritableDatabase().delete("history",
                        "save_date < ? AND version_code < (SELECT MAX(version_code) FROM history AS newer"
                                        + " WHERE newer.packagename = history.packagename)",
                        new String[] { "" + keptSince });
    }

    public void saveEntry(ChangeEntry entry)
    {
        String packageName = entry.getPackageName();
        String changelog = entry.getChangelog();
        // The version code is bound as text; SQLite's integer affinity on version_code stores and
        // compares it as a number.
        String versionCode = "" + entry.getVersionCode();
        String versionName = entry.getVersionName();
        long date = entry.getChangeDate().getTime();

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("packagename", packageName);
        cv.put("changelog", changelog);
        cv.put("version_code", versionCode);
        cv.put("version_name", versionName);
        cv.put("save_date", date);

        ValueHolder holder = new ValueHolder();
        // A row matches on package, code and name together, so the same code with a different name
        // counts as a new version.
        StoredType isStored = checkStored(packageName, versionCode, versionName, holder);
        switch (isStored) {
            case NOT_STORED:
                db.insert("history", null, cv);
                break;
                
            case STORED_EMPTY:
            case STORED:
                // An empty incoming changelog leaves the stored row alone, and an identical one
                // skips the write. Otherwise every column of the matching row is rewritten,
                // save_date included.
                if (!changelog.equals("")) {
                    ChangeEntry existing = (ChangeEntry) holder.value;
                    if (!existing.getChangelog().equals(changelog)) {
                        db.update("history",
                                        cv,
                                        "packagename = ? AND version_code = ? AND version_name = ?",
                                        new String[] { packageName, versionCode, versionName });
                    }
                }
                break;
        }
        
        // Evicted even when nothing was written, so the next getLatest reads the database.
        cache.remove(entry.getPackageName());
    }

    /**
     * Looks up the row for exactly this package, code and name, hands it to dst (null when absent)
     * and classifies it.
     */
    public StoredType checkStored(String packageName, String versionCode, String versionName,
            ValueHolder dst)
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("history",
                        null,
                        "packagename = ? AND version_code = ? AND version_name = ?",
                        new String[] { packageName, versionCode, versionName },
                        null,
                        null,
                        null);
        ChangeEntry entry = readEntry(packageName, cursor);
        dst.value = entry;
        if (entry == null) {
            return StoredType.NOT_STORED;
        }
        else if (entry.getChangelog().equals("")) {
            return StoredType.STORED_EMPTY;
        }
        else {
            return StoredType.STORED;
        }
    }

    public void deleteForPackage(String packageName)
    {
        if (packageName != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("history",
                            "packagename = ?",
                            new String[] {
                                packageName
                            });
        }
    }

    /**
     * Removes rows with a lower version code only. For example, stored codes 3, 5 and 7 with
     * versionCode 5 leave 5 and 7.
     */
    public void deleteBefore(String packageName, int versionCode)
    {
        if (packageName != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("history",
                            "packagename = ? AND version_code < ?",
                            new String[] {
                                packageName, "" + versionCode
                            });
        }
    }

    /**
     * Joins every version in queryHistory order as name, newline, changelog and a blank line. For
     * example, rows 2.0 "Fixes" and 1.0 "First" give "2.0\nFixes\n\n1.0\nFirst\n\n"; an empty
     * history gives "".
     */
    public String getFullChangelog(String packageName)
    {
        Cursor cursor = queryHistory(packageName);
        int versionNameIdx = cursor.getColumnIndex("version_name");
        int changelogIdx = cursor.getColumnIndex("changelog");
        StringBuilder builder = new StringBuilder();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            builder.append(cursor.getString(versionNameIdx))
                   .append('\n')
                   .append(cursor.getString(changelogIdx))
                   .append("\n\n");
        }
        cursor.close();
        return builder.toString();
    }

    public String getVersionName(String packageName, int versionCode)
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query("history",
                        new String[] { "version_name" },
                        "packagename = ? AND version_code = ?",
                        new String[] {
                            packageName, "" + versionCode
                        }, null, null, null);

        String result;
        // When several rows share the code, the first row returned wins; when there are none the
        // result is "".
        if (c.moveToFirst() && c.getCount() >= 1) {
            result = c.getString(c.getColumnIndex("version_name"));
        } else {
            result = "";
        }

        c.close();
        return result;
    }
}
