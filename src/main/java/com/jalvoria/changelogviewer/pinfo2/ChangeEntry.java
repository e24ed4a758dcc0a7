/*
 * Immutable record of one app version's changelog: package name, changelog text, version name and
 * code, and the date the change was added.
 */
package com.jalvoria.changelogviewer.pinfo2;

import org.apache.commons.lang3.Validate;

import java.util.Date;

public class ChangeEntry {
	private final Date changeDate;
	private final String packageName;
	private final String changelog;
	private final String versionName;
	private final int versionCode;
	
	public ChangeEntry(String packageName, String changelog,
			String versionName, int versionCode, Date dateAdded) {
		// Every reference argument is checked first, so no getter returns null; versionCode is a
		// primitive and needs no check.
		Validate.notNull(packageName, "packageName mustn't be null");
		Validate.notNull(changelog, "changelog mustn't be null");
		Validate.notNull(versionName, "versionName mustn't be null");
		Validate.notNull(dateAdded, "change_date mustn't be null");
		
		this.changeDate = dateAdded;
		this.packageName = packageName;
		this.changelog = changelog;
		this.versionName = versionName;
		this.versionCode = versionCode;
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	public String getChangelog() {
		return changelog;
	}
	
	public String getVersionName() {
		return versionName;
	}
	
	public int getVersionCode() {
		return versionCode;
	}
	
	public Date getChangeDate() {
		return changeDate;
	}
	
	@Override
	public String toString() {
		// Gives the package name, a blank line, then the changelog text.
		return packageName + "\n\n" + changelog;
	}
	
}
