/*
 * Cancel button of the manual ID dialog. It only dismisses the dialog and leaves the stored ID
 * unchanged.
 */
package com.jalvoria.changelogviewer;

import android.content.DialogInterface;

class ManualIdCancelListener implements DialogInterface.OnClickListener {
	final HowtoIDActivity activity;
	
	ManualIdCancelListener(HowtoIDActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
	}
}
