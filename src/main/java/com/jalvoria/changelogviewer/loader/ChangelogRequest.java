package com.jalvoria.changelogviewer.loader;

import com.jalvoria.changelogviewer.pinfo2.AbstractPInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A market lookup of one app's newest version and changes, tagged with who asked (an adapter, a
 * batch). ChangelogLoader runs it and hands it to its listeners when done.
 */
public class ChangelogRequest {
	private final AbstractPInfo info;
	private final String tag;
	final boolean force;
	volatile boolean found;

	/**
	 * recursive asks for more than the app's own entry; the market answers a lookup with the newest
	 * version and its changes at once, so there is nothing more to ask. A forced lookup asks the
	 * market also for an app set ignored (see PInfoSearcher).
	 */
	public ChangelogRequest(AbstractPInfo info, String tag, boolean recursive, boolean force) {
		this.info = info;
		this.tag = tag;
		this.force = force;
	}

	public static List<ChangelogRequest> createRequests(List infos, String tag, boolean recursive, boolean force) {
		List<ChangelogRequest> requests = new ArrayList<ChangelogRequest>(infos.size());
		for (Object info : infos) {
			requests.add(new ChangelogRequest((AbstractPInfo) info, tag, recursive, force));
		}
		return requests;
	}

	public AbstractPInfo getInfo() {
		return info;
	}

	public String getTag() {
		return tag;
	}

	/**
	 * The app once the market had it; null when the market lacks it.
	 */
	public AbstractPInfo getResult() {
		return found ? info : null;
	}
}
