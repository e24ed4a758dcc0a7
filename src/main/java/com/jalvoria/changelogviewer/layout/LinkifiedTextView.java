package com.jalvoria.changelogviewer.layout;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.Patterns;
import android.widget.TextView;

/**
 * A changelog text whose web addresses become links.
 */
public class LinkifiedTextView extends TextView {

	public LinkifiedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// A null text becomes an empty string, since SpannableString needs a non-null source.
		SpannableString linked = new SpannableString(text == null ? "" : text);
		SpanLinkifier.linkify(linked, Patterns.WEB_URL, "http://");
		super.setText(linked, BufferType.SPANNABLE);
	}
}
