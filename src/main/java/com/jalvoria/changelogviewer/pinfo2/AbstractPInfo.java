/*
 * Base of the app entries in the lists: a package name and label, equality and hashing by package
 * name within one concrete class, ordering by lower-cased label, and an update state found by
 * comparing a version code with getComparedVersionCode, which each subclass supplies. The newest
 * entry comes from HistoryManager through the application context.
 */
package com.jalvoria.changelogviewer.pinfo2;

import com.jalvoria.changelogviewer.MyApplication;
import com.jalvoria.changelogviewer.history.HistoryManager;

import java.io.Serializable;
import java.util.Locale;

/**
 * An app the lists show: installed (LocalPInfo) or observed (ObservedPInfo). Its update state
 * compares its own version with the newest changelog entry stored for it.
 */
public abstract class AbstractPInfo implements Comparable, Serializable {
	private static final long serialVersionUID = 1L;

	public enum UpdateState {
		NoChangelog, ChangelogOutdated, UpToDate, UpdateAvailable
	}

	protected final String packageName;
	protected final String label;

	protected AbstractPInfo(String packageName, String label) {
		this.packageName = packageName;
		this.label = label;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getLabel() {
		return label;
	}

	public abstract int getVersionCode();

	/**
	 * The version the newest entry is compared with: the installed one, or the one last seen.
	 */
	protected abstract int getComparedVersionCode();

	public ChangeEntry getChangeEntry() {
		return HistoryManager.getInstance(MyApplication.getAppContext()).getLatest(packageName);
	}

	public UpdateState getUpdateState() {
		return getUpdateState(getChangeEntry());
	}

	public UpdateState getUpdateState(ChangeEntry latest) {
		if (latest == null) {
			return UpdateState.NoChangelog;
		}
		return getUpdateState(latest.getVersionCode());
	}

	/**
	 * A higher code means an update, an equal one means up to date, and a lower one means the
	 * stored changelog is older; for example, own 12 with entry 15 gives UpdateAvailable, and with
	 * entry 10 gives ChangelogOutdated.
	 */
	public UpdateState getUpdateState(int versionCode) {
		int own = getComparedVersionCode();
		if (versionCode > own) {
			return UpdateState.UpdateAvailable;
		}
		return versionCode == own ? UpdateState.UpToDate : UpdateState.ChangelogOutdated;
	}

	public SkipUpdateInformation.SkipState getSkipState() {
		return SkipUpdateInformation.getSkipState(getChangeEntry());
	}

	/**
	 * Labels are lower-cased in the default locale, so two entries whose labels differ only in
	 * case compare as 0; any other type throws ClassCastException.
	 */
	@Override
	public int compareTo(Object another) {
		return label.toLowerCase(Locale.getDefault()).compareTo(
				((AbstractPInfo) another).label.toLowerCase(Locale.getDefault()));
	}

	@Override
	public boolean equals(Object o) {
		// The classes must match exactly, so a LocalPInfo and an ObservedPInfo of one package are
		// not equal.
		return o != null && o.getClass() == getClass() && packageName.equals(((AbstractPInfo) o).packageName);
	}

	@Override
	public int hashCode() {
		return packageName.hashCode();
	}

	@Override
	public String toString() {
		return label;
	}
}
