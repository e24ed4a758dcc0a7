/*
 * ArrayAdapter that fills ChooseAppItemLayout rows for system apps. It reuses a recycled row when
 * the list offers one and sets the label, package name and icon for each position.
 */
package com.jalvoria.changelogviewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalvoria.changelogviewer.layout.ChooseAppItemLayout;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfo;

import java.util.List;

/**
 * Rows of ChooseSystemAppsActivity; the list's checked state reaches each row through Checkable.
 */
class SystemAppAdapter extends ArrayAdapter<LocalPInfo> {

	SystemAppAdapter(Context context, List<LocalPInfo> apps) {
		// The layout id also goes to the superclass, although getView inflates each row itself.
		super(context, R.layout.choose_app_item_layout, apps);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view can be cast to this layout because the adapter inflates no other row
		// type.
		ChooseAppItemLayout row = (ChooseAppItemLayout) convertView;
		if (row == null) {
			row = (ChooseAppItemLayout) LayoutInflater.from(getContext()).inflate(
					R.layout.choose_app_item_layout, parent, false);
		}
		LocalPInfo app = getItem(position);
		row.setLabel(app.getLabel());
		row.setSubLabel(app.getPackageName());
		// The icon is loaded through the context each time a row is bound, not kept in the
		// adapter.
		row.setIcon(app.getIcon(getContext()));
		return row;
	}
}
