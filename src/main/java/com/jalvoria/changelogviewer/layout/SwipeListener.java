/*
 * Turns a view's touch stream into a left-to-right swipe signal. onTouch forwards every event to a
 * GestureDetector that uses this object as its listener, and onFling reports qualifying flings to
 * the callback given through setCallback.
 */
package com.jalvoria.changelogviewer.layout;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.jalvoria.changelogviewer.interfaces.ItemCallback;

public class SwipeListener extends GestureDetector.SimpleOnGestureListener implements
		View.OnTouchListener {
	private final GestureDetector detector;
	private ItemCallback callback;
	
	public SwipeListener(Context ctx) {
		detector = new GestureDetector(ctx, this);
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try {
			float yDiff = Math.abs(e1.getY() - e2.getY());
			// Flings that drift more than 100 pixels vertically are rejected, so vertical scrolls
			// are not read as swipes.
			if (yDiff > 100) {
				return false;
			}
			float xDiff = e2.getX() - e1.getX();
			// Only rightward travel counts: from x 10 to x 200 gives 190, which qualifies if
			// horizontal speed exceeds 50.
			if (xDiff > 120 && Math.abs(velocityX) > 50) {
				// User swiped from left to right
				if (callback != null) {
					callback.accept(null);
				}
				return true;
			}
			
		} catch (Exception e) {
			// Ignore
		}
		return false;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return detector.onTouchEvent(event);
	}
	
	public void setCallback(ItemCallback callback) {
		this.callback = callback;
	}
}
