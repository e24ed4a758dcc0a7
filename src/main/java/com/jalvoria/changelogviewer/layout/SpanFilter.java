package com.jalvoria.changelogviewer.layout;

/**
 * Decides whether a pattern match should become a link.
 */
public interface SpanFilter {
	/**
	 * Examines the character span matched by the pattern and determines if
	 * the match should be turned into an actionable link.
	 * 
	 * @param s
	 *            The text content of the {@code Spannable} span to
	 *            linkify.
	 * @param start
	 *            The start index of the span relative to the span text
	 *            content.
	 * @param end
	 *            The end index of the span relative to the span text content
	 *            (exclusive).
	 * 
	 * @return Whether this span represents a good link.
	 */
	public boolean accept(CharSequence s, int start, int end);
	
}
