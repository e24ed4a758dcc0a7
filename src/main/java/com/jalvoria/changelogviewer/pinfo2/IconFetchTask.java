/*
 * Background task that opens a market session with the current auth token, a fixed device string
 * and the pref_id setting as Android ID. It then requests the icon of one fixed app and passes the
 * reply to IconResponseHandler.
 */
package com.jalvoria.changelogviewer.pinfo2;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.jalvoria.changelogviewer.market.auth.AuthTokenProvider;
import com.gc.android.market.api.MarketSession;
import com.gc.android.market.api.model.Market;

class IconFetchTask extends AsyncTask<Void, Void, Void> {
	final PInfoTestActivity activity;
	
	IconFetchTask(PInfoTestActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		MarketSession session = new MarketSession(false);
		session.setAuthSubToken(AuthTokenProvider.getToken(false, activity));
		session.getContext().setDeviceAndSdkVersion("passion:9");
		SharedPreferences p = PreferenceManager
				.getDefaultSharedPreferences(activity);
		session.getContext().setAndroidId(p.getString("pref_id", ""));
		session.append(Market.GetImageRequest.newBuilder()
				.setAppId("v2:air.com.maygames.game.Angry_Car:1:1000001")
				.setImageUsage(Market.GetImageRequest.AppImageUsage.ICON).setImageId("1").build(),
				new IconResponseHandler(this));
		// flush sends the queued image request. The icon reaches the activity only through the
		// handler, because doInBackground returns null.
		session.flush();
		
		return null;
	}
}
