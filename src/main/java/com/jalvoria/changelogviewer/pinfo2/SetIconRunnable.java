/*
 * Shows the fetched icon on the UI thread: it finds the test ImageView through the handler's task
 * and activity, sets the bitmap, and makes the view visible.
 */
package com.jalvoria.changelogviewer.pinfo2;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.jalvoria.changelogviewer.R;

class SetIconRunnable implements Runnable {
	
	final IconResponseHandler handler;
	final Bitmap bitmap;
	
	SetIconRunnable(IconResponseHandler handler, Bitmap bitmap) {
		this.handler = handler;
		this.bitmap = bitmap;
	}
	
	@Override
	public void run() {
		ImageView img = (ImageView) handler.task.activity
				.findViewById(R.id.imageViewTest);
		img.setImageBitmap(bitmap);
		img.setVisibility(View.VISIBLE);
	}
}
