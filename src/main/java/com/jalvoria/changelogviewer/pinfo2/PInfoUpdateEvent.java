package com.jalvoria.changelogviewer.pinfo2;

import com.jalvoria.changelogviewer.util.BaseEntry;

/**
 * Posted to PInfoStore when a row shows the state of an app. The name is the tag of the poster.
 */
public class PInfoUpdateEvent extends BaseEntry {
	private final AbstractPInfo pInfo;

	public PInfoUpdateEvent(String tag, boolean enabled, AbstractPInfo pInfo) {
		super(tag, enabled);
		this.pInfo = pInfo;
	}

	public AbstractPInfo getPInfo() {
		return pInfo;
	}
}
