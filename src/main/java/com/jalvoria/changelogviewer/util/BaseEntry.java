package com.jalvoria.changelogviewer.util;

/**
 * A named entry with an enabled flag; the name is the package name or the tag of whoever made the
 * entry.
 */
public class BaseEntry {
	private final String name;
	private final boolean enabled;

	public BaseEntry(String name, boolean enabled) {
		this.name = name;
		this.enabled = enabled;
	}

	public String getName() {
		return name;
	}
}
