package com.jalvoria.changelogviewer;

import com.jalvoria.changelogviewer.util.ChangeNotifier;

/**
 * A page of observed apps. It reloads with the other observed pages.
 */
public abstract class PInfoListFragment extends BasePInfoListFragment {

	public PInfoListFragment() {
		super();
		ChangeNotifier.getInstance().addSecondaryListener(this);
	}

	@Override
	protected void onContentChanged() {
		ChangeNotifier.getInstance().reloadSecondary();
	}
}
