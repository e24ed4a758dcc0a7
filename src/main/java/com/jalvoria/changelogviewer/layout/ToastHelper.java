/*
 * Shows a view's content description as a short toast placed next to that view.
 * enableLongClickToast installs a ToastLongClickListener, which calls showToastNearView on each
 * long click.
 */
package com.jalvoria.changelogviewer.layout;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class ToastHelper {
	public static void enableLongClickToast(View view) {
		view.setOnLongClickListener(new ToastLongClickListener());
	}
	
	static boolean showToastNearView(View v, CharSequence contentDescription) {
		// A null or empty description shows nothing and returns false, so the long click is not
		// consumed.
		if (!TextUtils.isEmpty(contentDescription)) {
			int[] screenPos = new int[2]; // origin is device display
			Rect displayFrame = new Rect(); // visible display frame of the window
			v.getLocationOnScreen(screenPos);
			v.getWindowVisibleDisplayFrame(displayFrame);
			Context context = v.getContext();
			final int width = v.getWidth();
			final int height = v.getHeight();
			// The x offset is relative to the screen centre because of CENTER_HORIZONTAL: a view
			// centred at 300 on a 1080-pixel screen gives 300 - 540 = -240.
			final int midx = screenPos[0] + width / 2;
			final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
			final int yOffset = (int) (48 * context.getResources().getDisplayMetrics().density);
			Toast cheatSheet = Toast.makeText(context, contentDescription,
					Toast.LENGTH_SHORT);
			// Show below the view when it is near the top of the screen
			boolean showToastAtTop = screenPos[1] < yOffset;
			if (showToastAtTop) {
				cheatSheet.setGravity(
						Gravity.TOP | Gravity.CENTER_HORIZONTAL, midx
								- screenWidth / 2, screenPos[1]
								- displayFrame.top + height);
			} else {
				// Otherwise the toast's bottom edge sits at the view's top, measured up from the
				// visible frame's bottom.
				cheatSheet.setGravity(Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL, midx
						- screenWidth / 2, displayFrame.bottom - screenPos[1]);
			}
			cheatSheet.show();
			return true;
		}
		return false;
	}
}
