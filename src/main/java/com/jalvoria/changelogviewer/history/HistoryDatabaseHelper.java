/*
 * Creates and versions the SQLite database that holds one history row per saved package version,
 * with its changelog, version code and name, and save time.
 */
package com.jalvoria.changelogviewer.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvoria.changelogviewer.Logger;

public class HistoryDatabaseHelper extends SQLiteOpenHelper
{
    public static final String DATABASE_NAME = "changelog_history";

    public HistoryDatabaseHelper(Context context)
    {
        // Schema version 2; raising this number runs onUpgrade on existing databases.
        super(context, DATABASE_NAME, null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        Logger.logWarning("Create DB");
        db.execSQL("CREATE TABLE history(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + " packagename TEXT NOT NULL, " + "changelog TEXT NOT NULL, "
                        + "version_code INTEGER, " + "version_name TEXT NOT NULL, "
                        + "save_date NUMERIC NOT NULL" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Logger.logWarning("Update DB");
        // Upgrading discards every saved row and recreates an empty table rather than migrating
        // data.
        db.execSQL("DROP TABLE IF EXISTS history");
        onCreate(db);
    }
}
