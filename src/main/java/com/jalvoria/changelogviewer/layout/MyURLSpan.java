package com.jalvoria.changelogviewer.layout;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.style.URLSpan;
import android.view.View;

import com.jalvoria.changelogviewer.Logger;

/**
 * A link in a changelog; opens its URL in a new task, so it works from any context.
 */
public class MyURLSpan extends URLSpan {

	public MyURLSpan(String url) {
		super(url);
	}

	@Override
	public void onClick(View widget) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getURL()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			widget.getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Logger.logError("No activity for " + getURL(), e);
		}
	}
}
