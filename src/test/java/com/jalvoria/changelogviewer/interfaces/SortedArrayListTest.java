/*
 * Checks that SortedArrayList keeps its elements in comparator order, or in natural order when the
 * comparator is null, and that adding an element equal to one it already holds leaves a single
 * copy.
 */
package com.jalvoria.changelogviewer.interfaces;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SortedArrayListTest {
	@Test
	public void keepsOrderAndReplacesAnEqualElement() {
		SortedArrayList list = new SortedArrayList(String.CASE_INSENSITIVE_ORDER);
		list.add("pear");
		list.add("Apple");
		list.add("fig");
		// This second "fig" compares equal to the one already held, so the list stays at three
		// elements.
		list.add("fig");
		assertEquals(Arrays.asList("Apple", "fig", "pear"), list);

		// The initial elements arrive out of order, and the null comparator means natural order,
		// so 3, 1, 2 must come out as 1, 2, 3 around the inserted 0.
		SortedArrayList natural = new SortedArrayList(Arrays.asList(3, 1, 2), null);
		natural.insertSorted(0);
		assertEquals(Arrays.asList(0, 1, 2, 3), natural);

		// a comparator orders elements that have no natural order
		SortedArrayList byText = new SortedArrayList(Comparator.comparing(Object::toString));
		byText.add(Locale.ENGLISH);
		byText.add(Locale.GERMAN);
		// Locale.GERMAN prints as "de" and Locale.ENGLISH as "en", so ordering by text puts German
		// first.
		assertEquals(Arrays.asList(Locale.GERMAN, Locale.ENGLISH), byText);
	}
}
