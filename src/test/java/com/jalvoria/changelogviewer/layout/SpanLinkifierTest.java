/*
 * Checks that SpanLinkifier.linkify turns each match of the pattern into a URLSpan whose URL
 * starts with the scheme in lower case, adding the scheme only where the match lacks it. It also
 * checks that linkify returns false when nothing matches.
 */
package com.jalvoria.changelogviewer.layout;

import android.text.SpannableString;
import android.text.style.URLSpan;

import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SpanLinkifierTest {
	@Test
	public void prefixesTheSchemeOnlyWhereMissing() {
		SpannableString text = new SpannableString("call 123 or TEL:456");
		// "123" has no prefix and gets "tel:". "TEL:456" already has one in another case, so it
		// becomes "tel:456" and not "tel:TEL:456".
		SpanLinkifier.linkify(text, Pattern.compile("(tel:)?\\d+", Pattern.CASE_INSENSITIVE), "Tel:");
		URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
		assertEquals("tel:123", spans[0].getURL());
		assertEquals("tel:456", spans[1].getURL());

		// With no digits in the text there is no match, so no span is added and the result is
		// false.
		assertFalse(SpanLinkifier.linkify(new SpannableString("none"), Pattern.compile("\\d+"), null));
	}
}
