package com.jalvoria.changelogviewer.layout;

import android.annotation.SuppressLint;
import android.text.Spannable;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns pattern matches in a {@code Spannable} into link spans.
 */
@SuppressLint("DefaultLocale")
public class SpanLinkifier {
	
	/**
	 * Scans the text of the provided Spannable and turns all occurrences of
	 * the link prefixes you supply into spans in the Spannable.
	 * 
	 * @param text
	 *            Spannable whose text is to be marked-up with links.
	 * @param pattern
	 *            Regex identifying the link/URL pattern.
	 * @param scheme
	 *            URL prefix string to be prepended to the linked text. If null
	 *            is provided, no prefix is prepended.
	 * 
	 * @return True if one or more links were added to the text, false
	 *         otherwise.
	 */
	public static final boolean linkify(Spannable text, Pattern pattern,
			String scheme) {
		return linkify(text, pattern, scheme, null, null);
	}
	
	/**
	 * Scans the text of the provided Spannable and turns all occurrences of
	 * the link prefixes you supply into spans in the Spannable.
	 * 
	 * @param text
	 *            Spannable whose text is to be marked-up with links.
	 * @param pattern
	 *            Regex identifying the link/URL pattern.
	 * @param scheme
	 *            URL prefix string to be prepended to the linked text. If null
	 *            is provided, no prefix is prepended.
	 * @param filter
	 *            If non-null, decides for each match whether it becomes a link.
	 * @param transformer
	 *            If non-null, transforms the matched text before the prefix
	 *            is applied.
	 * 
	 * @return True if one or more links were added to the text, false
	 *         otherwise.
	 */
	public static final boolean linkify(Spannable text, Pattern pattern,
			String scheme, SpanFilter filter, MatchTransformer transformer) {
		// A non-null scheme is lower-cased, so any prefix written into a link is lower case.
		scheme = scheme == null ? "" : scheme.toLowerCase();
		
		Matcher m = pattern.matcher(text);
		boolean hasMatches = false;
		// Every match goes through the filter with its own start and end before a span is created.
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			
			boolean allowed = true;
			if (filter != null) {
				allowed = filter.accept(text, start, end);
			}
			
			if (allowed) {
				// The span covers the original match range, while its URL is the transformed and
				// prefixed text. The scheme is the only accepted prefix.
				addUrlSpan(
						applyPrefix(m.group(0), new String[] { scheme, }, m, transformer),
						start, end, text);
				// Only matches that pass the filter count toward the return value.
				hasMatches = true;
			}
		}
		
		return hasMatches;
	}
	
	private static final void addUrlSpan(String url, int start, int end,
			Spannable text) {
		
		// Add the URLSpan to the string.
		MyURLSpan span = new MyURLSpan(url);
		
		// With SPAN_EXCLUSIVE_EXCLUSIVE, text typed at either edge of the link is not absorbed
		// into it.
		text.setSpan(span, start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	
	/**
	 * The transformer runs first, so the prefix check sees the transformed text. With prefix
	 * "tel:", "TEL:123" becomes "tel:123" and "123" becomes "tel:123".
	 */
	private static final String applyPrefix(String match, String[] prefixes, Matcher m,
			MatchTransformer transformer) {
		if (transformer != null) {
			match = transformer.transform(m, match);
		}
		
		// Do a case-insensitive comparison to determine if the match
		// begins with one of the accepted prefixes.
		boolean prefixFound = false;
		for (String accepted_prefix : prefixes) {
			if (match.regionMatches(true, 0, accepted_prefix, 0,
					accepted_prefix.length())) {
				prefixFound = true;
				
				// If the case of the prefix on the link text was
				// different than the case of the accepted prefix,
				// then change the link text so that it starts with
				// the accepted prefix.
				if (!match.regionMatches(false, 0, accepted_prefix, 0,
						accepted_prefix.length())) {
					match = accepted_prefix
							+ match.substring(accepted_prefix.length());
				}
				
				break;
			}
		}
		
		// If no prefix of the match matched one of the accepted
		// prefixes, add the default prefix.
		if (!prefixFound) {
			// The first entry is the default prefix, so the array must not be empty.
			match = prefixes[0] + match;
		}
		
		return match;
	}
	
}
