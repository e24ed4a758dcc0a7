package com.jalvoria.changelogviewer;

import com.jalvoria.changelogviewer.interfaces.ItemCallback;
import com.jalvoria.changelogviewer.layout.PInfoView;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfo;
import com.jalvoria.changelogviewer.pinfo2.PInfoKey;

/**
 * Rebinds the row showing a pinfo after IconCache reports that its icon has loaded.
 */
class IconLoadedListener implements ItemCallback {
	
	final InstalledAppsAdapter owner;
	
	IconLoadedListener(InstalledAppsAdapter owner) {
		this.owner = owner;
	}
		
	@Override
	public void accept(Object event) {
		// Events from IconCache must be PInfoKeys that wrap a LocalPInfo, or the casts throw.
		onIconLoaded((PInfoKey) event);
	}
	
	public void onIconLoaded(PInfoKey key) {
		LocalPInfo pinfo = (LocalPInfo) key.getPInfo();

		// update the view which is associated to that pinfo.
		// if the adapter changed, this will not succeed -> !containsValue
		if (owner.viewToInfo.containsValue(pinfo)) {
			PInfoView view = (PInfoView) owner.viewToInfo.getKey(pinfo);
			owner.bindLocalView(view, pinfo);
		}
	}
}
