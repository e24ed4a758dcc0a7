/*
 * Adapter for observed apps. It starts empty and binds each row's title, subtitle and icon from an
 * ObservedPInfo.
 */
package com.jalvoria.changelogviewer;

import android.content.Context;

import com.jalvoria.changelogviewer.layout.PInfoView;
import com.jalvoria.changelogviewer.pinfo2.AbstractPInfo;
import com.jalvoria.changelogviewer.pinfo2.ObservedPInfo;

import java.util.ArrayList;

/**
 * Rows of observed apps: label and newest version, package name, the stored icon.
 */
public class ObservedAppsAdapter extends PInfoAdapter {

	public ObservedAppsAdapter(Context context) {
		// Starts with an empty list; the page's reload supplies the items later.
		super(context, 0, new ArrayList<AbstractPInfo>());
	}

	@Override
	protected void bindInfoView(PInfoView pinfoView, AbstractPInfo info) {
		ObservedPInfo pinfo = (ObservedPInfo) info;
		// Joins label and version with a space, so a label "Maps" and version "5.1" give "Maps
		// 5.1".
		pinfoView.setTitle(pinfo.getLabel() + " " + pinfo.getVersionName());
		pinfoView.setSubTitle(pinfo.getPackageName());
		pinfoView.setIcon(pinfo.getIcon());
	}

	@Override
	protected boolean acceptsInfo(AbstractPInfo info) {
		// Only ObservedPInfo items are accepted, matching the cast in bindInfoView.
		return info instanceof ObservedPInfo;
	}
}
