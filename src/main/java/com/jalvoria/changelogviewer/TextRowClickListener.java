package com.jalvoria.changelogviewer;

import android.view.View;
import android.widget.TextView;

/**
 * Shows the whole changelog of a row on a click, and the first lines again on the next click. The
 * number of lines shown collapsed is the one the row layout gives.
 */
class TextRowClickListener implements View.OnClickListener {
	final TextView textView;
	private final int collapsedLines;

	TextRowClickListener(PInfoAdapter adapter, TextView textView) {
		this.textView = textView;
		collapsedLines = textView.getMaxLines();
	}

	@Override
	public void onClick(View v) {
		textView.setMaxLines(textView.getMaxLines() == collapsedLines ? Integer.MAX_VALUE : collapsedLines);
	}
}
