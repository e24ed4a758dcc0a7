/*
 * Test screen whose buttons run parts of the app by hand: queue an update check for a random
 * installed package, broadcast the alarm action that starts the check service, open MainActivity,
 * or fetch a market icon into an ImageView. On creation it requests an auth token, and its menu
 * offers a share action with fixed test text.
 */
package com.jalvoria.changelogviewer.pinfo2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.jalvoria.changelogviewer.MainActivity;
import com.jalvoria.changelogviewer.R;
import com.jalvoria.changelogviewer.market.auth.AuthTokenProvider;
import com.jalvoria.changelogviewer.receiver.AlarmReceiver;
import com.jalvoria.changelogviewer.service.UpdateCheckService;

import java.util.List;
import java.util.Random;

public class PInfoTestActivity extends SherlockListActivity implements
		View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		
		// Requests the auth token that IconFetchTask later reads through AuthTokenProvider.
		AuthTokenProvider.requestToken(this);
		
		setContentView(R.layout.test_layout);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home icon works as up navigation by closing this screen.
		case android.R.id.home:
			finish();
			return true;
		default:
			return false;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.history_options, menu);
		
		MenuItem item = menu.findItem(R.id.options_history_share);
		ShareActionProvider shareProvider = (ShareActionProvider) item
				.getActionProvider();
		// The default history file keeps the record of chosen share targets.
		shareProvider.setShareHistoryFileName(ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
		
		shareProvider.setShareIntent(createShareIntent());
		
		return true;
	}
	
	/**
	 * Creates a sharing {@link Intent}.
	 * 
	 * @return The sharing intent.
	 */
	private static Intent createShareIntent() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "TEST - Disregard");
		shareIntent.putExtra(Intent.EXTRA_TEXT,
				"http://noplace.com");
		return shareIntent;
	}
	
	@Override
	public void onClick(View view) {
		// Each button id is tested on its own, and one view matches at most one of them.
		if (view.getId() == R.id.buttonAdd) {
			List<LocalPInfo> installed = LocalPInfoCache.getInstalledPInfos(this);
			Random random = new Random();
			// Picks a random installed package: with 3 apps, nextInt(3) returns 0 to 2. An empty
			// list makes nextInt throw.
			String changedPackage = installed.get(random.nextInt(installed.size())).getPackageName();
			
			Intent i = new Intent(this, UpdateCheckService.class);
			i.setAction(UpdateCheckService.PROCESS_QUEUE);
			i.putExtra(UpdateCheckService.EXTRA_PACKAGE_NAME, changedPackage);
			// Sent as wakeful work so the device stays awake while UpdateCheckService handles the
			// queued package.
			WakefulIntentService.sendWakefulWork(this, i);
		}
		
		if (view.getId() == R.id.buttonCheck) {
			// An explicit broadcast to AlarmReceiver with its start-service action.
			Intent i = new Intent(this, AlarmReceiver.class);
			i.setAction("com.jalvoria.changelogviewer.AlarmReceiver.START_SERVICE");
			sendBroadcast(i);
		}
		
		if (view.getId() == R.id.buttonStart) {
			startActivity(new Intent(this, MainActivity.class));
		}
		
		if (view.getId() == R.id.buttonGet) {
			fetchIcon();
		}
	}
	
	public void fetchIcon() {
		// Runs IconFetchTask off the UI thread; the icon comes back through IconResponseHandler
		// and SetIconRunnable.
		new IconFetchTask(this).execute((Void) null);
	}
	
}
