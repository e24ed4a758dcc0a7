/*
 * Entry pairing a package name and enabled flag, held by BaseEntry, with a required AbstractPInfo.
 */
package com.jalvoria.changelogviewer.pinfo2;

import com.jalvoria.changelogviewer.util.BaseEntry;

import org.apache.commons.lang3.Validate;

public class PInfoKey extends BaseEntry {
	private final AbstractPInfo pInfo;
	
	public PInfoKey(String packageName, boolean enabled, AbstractPInfo pInfo) {
		super(packageName, enabled);
		Validate.notNull(pInfo);
		this.pInfo = pInfo;
	}
	
	public AbstractPInfo getPInfo() {
		return pInfo;
	}
	
	/**
	 * Hash and equality depend only on pInfo, so two keys with equal pInfo match even if their
	 * names or enabled flags differ.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		return prime + (pInfo == null ? 0 : pInfo.hashCode());
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		PInfoKey other = (PInfoKey) obj;
		if (!pInfo.equals(other.pInfo)) {
			return false;
		}
		return true;
	}
	
}
