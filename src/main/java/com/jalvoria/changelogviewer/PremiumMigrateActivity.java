/*
 * Migration screen with no action bar. One button exports data through a BackupManager, and the
 * other opens a market link after its label loses a trailing dot, so Download. becomes Download.
 */
package com.jalvoria.changelogviewer;

import android.os.Bundle;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockActivity;
import com.jalvoria.changelogviewer.util.BackupManager;

public class PremiumMigrateActivity extends SherlockActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.premium_migrate_layout);
		getSupportActionBar().hide();
		
		final BackupManager backupManager = new BackupManager(this);
		
		findViewById(R.id.buttonExportData).setOnClickListener(
				new MigrateClickListener(this, backupManager));

		// remove the trailing dot from the button
		Button b = (Button) findViewById(R.id.buttonDownloadCD);
		String text = b.getText().toString();
		// Only a single trailing dot is removed.
		if(text.endsWith("."))
			b.setText(text.substring(0, text.length() - 1));
		
		b.setOnClickListener(new MarketLinkListener(this));
	}
}
