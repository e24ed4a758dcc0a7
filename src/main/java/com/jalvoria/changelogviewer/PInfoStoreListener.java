package com.jalvoria.changelogviewer;

import com.jalvoria.changelogviewer.interfaces.ItemCallback;
import com.jalvoria.changelogviewer.pinfo2.PInfoUpdateEvent;

/**
 * Redraws the adapter's rows when another adapter reports a changed state of an app this adapter
 * shows.
 */
class PInfoStoreListener implements ItemCallback {
	final PInfoAdapter owner;

	PInfoStoreListener(PInfoAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void accept(Object item) {
		PInfoUpdateEvent event = (PInfoUpdateEvent) item;
		if (!owner.adapterId.equals(event.getName()) && owner.viewToInfo.containsValue(event.getPInfo()))
			owner.notifyDataSetChanged();
	}
}
