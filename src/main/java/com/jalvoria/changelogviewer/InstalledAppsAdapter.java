/*
 * Adapter rows for installed packages, showing label, version, update date and icon. Icons not yet
 * held by a LocalPInfo are requested from the shared IconCache while a placeholder is shown. The
 * cache calls back through the IconLoadedListener registered in the constructor, and
 * removeListeners detaches it.
 */
package com.jalvoria.changelogviewer;

import android.content.Context;

import com.jalvoria.changelogviewer.layout.PInfoView;
import com.jalvoria.changelogviewer.pinfo2.AbstractPInfo;
import com.jalvoria.changelogviewer.pinfo2.IconCache;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfo;
import com.jalvoria.changelogviewer.pinfo2.PInfoKey;

import java.util.Collections;
import java.util.List;

public class InstalledAppsAdapter extends PInfoAdapter {
	/**
	 * Resolved once, when the class loads, from the application context, so the label stays the
	 * same for every adapter instance.
	 */
	private static String updateDateLabel = MyApplication.getAppContext().getString(R.string.update_date);
	private final IconCache iconCache;
	/**
	 * The listener keeps a reference to this adapter, so it is created per adapter and registered
	 * with the cache.
	 */
	private final IconLoadedListener iconListener = new IconLoadedListener(this);

	/**
	 * Call supertype constructor
	 * Initialize the icon cache
	 */
	public InstalledAppsAdapter(Context context, List items) {
		super(context, 0, items);
		iconCache = IconCache.getInstance(context);
		// The cache is shared by context, and registration stays until removeListeners runs.
		iconCache.addListener(iconListener);
	}

	@Override
	public void removeListeners() {
		super.removeListeners();
		// The base listeners go first, then the icon listener, so this adapter stops receiving
		// icon callbacks.
		iconCache.removeListener(iconListener);
	}

	public InstalledAppsAdapter(Context context) {
		this(context, Collections.emptyList());
	}

	protected void bindLocalView(PInfoView pinfoView, LocalPInfo pinfo) {
		pinfoView.setTitle(pinfo.getLabel() + " " + pinfo.getVersionName());
		pinfoView.setSubTitle(updateDateLabel + " " + pinfo.getUpdateDate());
		
		// set the icon
		if (pinfo.hasIcon()) {
			pinfoView.setIcon(pinfo.getIcon());
		} else {
			// The key carries this adapter's id and the pinfo, and the placeholder stays until the
			// icon arrives and the row is bound again.
			iconCache.load(new PInfoKey(adapterId, true, pinfo));
			pinfoView.setIcon(LocalPInfo.placeholderIcon);
		}
	}
	
	@Override
	protected void bindInfoView(PInfoView pinfoView, AbstractPInfo aPinfo) {
		bindLocalView(pinfoView, (LocalPInfo) aPinfo);
	}

	@Override
	protected boolean acceptsInfo(AbstractPInfo pinfo) {
		// Only LocalPInfo items are shown, which makes the cast in bindInfoView hold for accepted
		// items.
		return pinfo instanceof LocalPInfo;
	}
}
