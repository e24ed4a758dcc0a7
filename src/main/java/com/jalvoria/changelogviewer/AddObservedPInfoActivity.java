/*
 * Lets the user pick an app to observe. A typed query, or a tapped recently uninstalled package,
 * is searched off the UI thread, and the hits replace the list. The list therefore has two modes,
 * told apart by whether results is still null. In the first mode a tap starts a search for that
 * package. In the second a tap saves the chosen ObservedPInfo, tells the observed pages to reload
 * and closes the screen.
 */
package com.jalvoria.changelogviewer;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.jalvoria.changelogviewer.cache.CacheFactory;
import com.jalvoria.changelogviewer.market.PInfoSearcher;
import com.jalvoria.changelogviewer.pinfo2.ObservedPInfo;
import com.jalvoria.changelogviewer.pinfo2.ObservedPInfoStore;
import com.jalvoria.changelogviewer.util.ChangeNotifier;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Searches the market for an app to observe; the chosen result is saved. With the action
 * "show_recently_uninstalled" it first lists the recently uninstalled apps, and choosing one
 * searches for it.
 */
public class AddObservedPInfoActivity extends SherlockListActivity implements View.OnClickListener {

	private EditText queryView;
	/** Package names of the listed uninstalled apps, until a search lists its results. */
	private List<String> uninstalled;
	/**
	 * Null until the first search finishes; onListItemClick takes null to mean the list still
	 * shows uninstalled apps.
	 */
	private List<ObservedPInfo> results;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_observed_layout);
		queryView = (EditText) findViewById(R.id.addObservedQuery);
		findViewById(R.id.addObservedSearch).setOnClickListener(this);
		if ("show_recently_uninstalled".equals(getIntent().getAction())) {
			showUninstalled();
		}
	}

	private void showUninstalled() {
		Map<String, Date> dates = CacheFactory.getUninstallDateCache(this).getAll();
		// The key order of the date map fixes the row order, and uninstalled keeps that same order
		// so a tapped position maps back to its package.
		uninstalled = new ArrayList<String>(dates.keySet());
		List<String> rows = new ArrayList<String>();
		DateFormat format = DateFormat.getDateInstance();
		for (String packageName : uninstalled) {
			// Each row is two lines: the package name, then the uninstall date in the default
			// locale's date format.
			rows.add(packageName + "\n" + format.format(dates.get(packageName)));
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	public void onClick(View v) {
		search(queryView.getText().toString());
	}

	private void search(String query) {
		new AsyncTask<String, Void, List<ObservedPInfo>>() {
			@Override
			protected List<ObservedPInfo> doInBackground(String... query) {
				// Runs on a worker thread; query[0] is the single string passed to execute.
				return PInfoSearcher.getInstance(AddObservedPInfoActivity.this).search(query[0]);
			}

			@Override
			protected void onPostExecute(List<ObservedPInfo> found) {
				// Set on the UI thread just before the adapter swap, so from now on taps save a
				// result instead of searching.
				results = found;
				setListAdapter(new ArrayAdapter<ObservedPInfo>(AddObservedPInfoActivity.this,
						android.R.layout.simple_list_item_1, found));
			}
		}.execute(query);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (results == null) {
			// The position still indexes uninstalled because no search has finished. The package
			// name goes into the box so the search can be repeated with the button.
			String packageName = uninstalled.get(position);
			queryView.setText(packageName);
			search(packageName);
		} else {
			// The position matches results because the adapter was built from the same list.
			ObservedPInfoStore.save(results.get(position));
			ChangeNotifier.getInstance().reloadSecondary();
			finish();
		}
	}
}
