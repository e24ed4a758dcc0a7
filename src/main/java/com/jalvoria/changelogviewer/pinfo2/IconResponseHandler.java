/*
 * Decodes the image bytes of a market image response into a Bitmap and posts a SetIconRunnable to
 * the activity's UI thread, because views may only be touched on that thread.
 */
package com.jalvoria.changelogviewer.pinfo2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gc.android.market.api.MarketSession;
import com.gc.android.market.api.model.Market;

class IconResponseHandler implements MarketSession.Callback<Market.GetImageResponse> {
	final IconFetchTask task;
	
	IconResponseHandler(IconFetchTask task) {
		this.task = task;
	}
	
	@Override
	public void onResult(Market.ResponseContext pCtx,
			Market.GetImageResponse pResponse) {
		byte[] imageBytes = pResponse.getImageData().toByteArray();
		final Bitmap bmp = BitmapFactory.decodeByteArray(imageBytes, 0,
				imageBytes.length);
		task.activity.runOnUiThread(new SetIconRunnable(this, bmp));
	}
}
