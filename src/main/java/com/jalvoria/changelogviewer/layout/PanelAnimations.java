/*
 * Shared animation constants plus helpers that open and close a history panel: a static block
 * builds six 500 ms animations once, and showHistory and hideHistory switch the panel's layout
 * weight while fading a shadow view.
 */
package com.jalvoria.changelogviewer.layout;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.jalvoria.changelogviewer.R;

public class PanelAnimations {

	/**
	 * Single instances reused by every caller, so their settings are shared among them.
	 */
	public static final Animation slideInFromBottom, slideOutToBottom, slideInFromRight, slideOutToRight, fadeOut, fadeIn;

	static {
		// RELATIVE_TO_SELF values are fractions of the view's own size: 1.0 is a full height or
		// width, so this animation starts one view-height below and ends in place.
		slideInFromBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		slideOutToBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		slideInFromRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		slideOutToRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeOut = new AlphaAnimation(1.0f,0.0f);

		slideInFromBottom.setDuration(500);
		slideOutToBottom.setDuration(500);
		slideInFromRight.setDuration(500);
		slideOutToRight.setDuration(500);
		fadeOut.setDuration(500);
		fadeIn.setDuration(500);
	}
	
	public static void showHistory(View root){
		final View shadowView = root.findViewById(R.id.shadow);
		final View historyLayout = root.findViewById(R.id.historyLayout);
		
		// The cast assumes the history view sits in a LinearLayout; weight 1 gives it its share of
		// leftover space, applied at once by setLayoutParams, while only the shadow fades.
		final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) historyLayout.getLayoutParams();
		lp.weight = 1;
		historyLayout.setLayoutParams(lp);
		
		// fade the shadow in
		com.nineoldandroids.view.ViewPropertyAnimator.animate(shadowView).alpha(1f).setDuration(500L).start();
	}
	
	public static void hideHistory(View root){
		final View shadowView = root.findViewById(R.id.shadow);
		final View historyLayout = root.findViewById(R.id.historyLayout);
		
		final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) historyLayout.getLayoutParams();
		// Weight 0 gives the panel no share of leftover space.
		lp.weight = 0;
		historyLayout.setLayoutParams(lp);
		
		// fade the shadow out
		com.nineoldandroids.view.ViewPropertyAnimator.animate(shadowView).alpha(0f).setDuration(500L).start();
	}

}
