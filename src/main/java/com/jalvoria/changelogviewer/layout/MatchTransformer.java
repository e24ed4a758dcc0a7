package com.jalvoria.changelogviewer.layout;

import java.util.regex.Matcher;

/**
 * Called for each accepted match before the scheme is applied. The returned string, not the
 * matched text, becomes the link URL.
 */
public interface MatchTransformer {
	/**
	 * Transform the URL pattern matched into a valid URL
	 * 
	 * @param match
	 *            The {@link Matcher} for the URL pattern that was
	 *            matched.
	 */
	public String transform(Matcher match, String url);
}
