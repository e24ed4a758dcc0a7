package com.jalvoria.changelogviewer.pinfo2;

import com.jalvoria.changelogviewer.interfaces.ItemCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the last shown update state of each package. Listeners hear of an event only when it
 * changes a state already known, so rows that rebind on an event don't post in a loop.
 */
public class PInfoStore {
	private static final PInfoStore INSTANCE = new PInfoStore();
	private final Map<String, AbstractPInfo.UpdateState> states = new HashMap<String, AbstractPInfo.UpdateState>();
	private final List<ItemCallback> listeners = new ArrayList<ItemCallback>();

	public static PInfoStore getInstance() {
		return INSTANCE;
	}

	public synchronized void addListener(ItemCallback listener) {
		listeners.add(listener);
	}

	public synchronized void removeListener(ItemCallback listener) {
		listeners.remove(listener);
	}

	public void post(PInfoUpdateEvent event) {
		AbstractPInfo.UpdateState state = event.getPInfo().getUpdateState();
		List<ItemCallback> targets;
		synchronized (this) {
			AbstractPInfo.UpdateState previous = states.put(event.getPInfo().getPackageName(), state);
			if (previous == null || previous == state) {
				return;
			}
			targets = new ArrayList<ItemCallback>(listeners);
		}
		for (ItemCallback listener : targets) {
			listener.accept(event);
		}
	}
}
