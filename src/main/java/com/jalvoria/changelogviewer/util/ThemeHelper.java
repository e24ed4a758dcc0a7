package com.jalvoria.changelogviewer.util;

import android.content.Context;

import com.jalvoria.changelogviewer.R;
import com.jalvoria.changelogviewer.layout.CardPInfoView;
import com.jalvoria.changelogviewer.layout.ClassicPInfoView;
import com.jalvoria.changelogviewer.layout.PInfoView;
import com.jalvoria.changelogviewer.layout.SimplePInfoView;

import java.util.Random;

/**
 * The look of the lists. The theme setting picks the rows: 0 cards (in the highlight colour),
 * 1 simple, 2 classic. With the random theme one of them is drawn once per process, until reset().
 */
public class ThemeHelper {
	private static int theme = -1;

	private static synchronized int getRowTheme(Context context) {
		if (theme < 0) {
			AppSettings settings = AppSettings.getInstance(context);
			theme = settings.isRandomTheme() ? new Random().nextInt(3) : settings.getTheme();
		}
		return theme;
	}

	public static PInfoView createPInfoView(Context context) {
		switch (getRowTheme(context)) {
		case 1:
			return new SimplePInfoView(context, R.layout.pinfo_item_layout_simple);
		case 2:
			return new ClassicPInfoView(context, R.color.pinfo_classic_header);
		default:
			// The random theme leaves the card in its default colour.
			if (AppSettings.getInstance(context).isRandomTheme())
				return new CardPInfoView(context);
			return new CardPInfoView(context, AppSettings.getInstance(context).getHighlightColor());
		}
	}

	/** The row layout of the version history. */
	public static int getItemLayout(Context context) {
		return R.layout.history_item_layout;
	}

	public static int getThemeId(Context context) {
		return R.style.ChangelogDroidTheme;
	}

	public static int getThemeResource(Context context) {
		return getThemeId(context);
	}

	public static synchronized void reset() {
		theme = -1;
	}
}
