/*
 * Orders LocalPInfo items by sort name, descending. For example, "b" sorts before "a".
 */
package com.jalvoria.changelogviewer;

import com.jalvoria.changelogviewer.pinfo2.LocalPInfo;

import java.util.Comparator;

final class ReverseNameComparator implements Comparator {
	@Override
	public int compare(Object a, Object b) {
		return compareReverseName((LocalPInfo) a, (LocalPInfo) b);
	}
	
	public int compareReverseName(LocalPInfo a, LocalPInfo b) {
		// Negating the ascending compareTo gives the descending order.
		return -a.getSortName().compareTo(b.getSortName());
	}
}
