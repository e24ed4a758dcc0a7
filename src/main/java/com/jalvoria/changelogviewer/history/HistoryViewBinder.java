/*
 * Formats the date and changelog cells of each history row and leaves every other bound column,
 * here the version name, to the adapter's default text binding.
 */
package com.jalvoria.changelogviewer.history;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.jalvoria.changelogviewer.R;

import java.text.DateFormat;
import java.util.Date;

class HistoryViewBinder implements SimpleCursorAdapter.ViewBinder
{
    final HistoryListFragment fragment;
    final Context context;
    private final DateFormat dateFormat;
    private int dateIndex;
    private int changelogIndex;

    HistoryViewBinder(HistoryListFragment fragment, Context context)
    {
        this.fragment = fragment;
        this.context = context;
        dateFormat = android.text.format.DateFormat.getDateFormat(context);
        
        // -1 marks column indexes not yet looked up; they are resolved from the first cursor bound
        // and then reused for every later row.
        dateIndex = -1;
        changelogIndex = -1;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex)
    {
        boolean result;

        if (dateIndex == -1) dateIndex = cursor.getColumnIndex("save_date");
        if (changelogIndex == -1) changelogIndex = cursor.getColumnIndex("changelog");
        
        if (columnIndex == dateIndex) {
            TextView textViewDate = (TextView) view.findViewById(R.id.textViewDate);
            long saveDate = cursor.getLong(columnIndex);
            // Epoch milliseconds are shown in the device's date format, wrapped in parentheses.
            textViewDate.setText("(" + dateFormat.format(new Date(saveDate)) +")");
            result = true;
        } else if (columnIndex == changelogIndex) {
            TextView textViewChangelog = (TextView) view.findViewById(R.id.textViewChangelog);
            
            // Newlines become <br/> before HTML parsing, which would otherwise fold them into
            // spaces; any markup in the changelog is rendered.
            textViewChangelog.setText(
                            Html.fromHtml(
                                            cursor.getString(changelogIndex)
                                            .replace("\n", "<br/>")));
            result = true;
        } else {
            // Returning false lets SimpleCursorAdapter bind the column itself as plain text.
            result = false;
        }

        return result;
    }
}
