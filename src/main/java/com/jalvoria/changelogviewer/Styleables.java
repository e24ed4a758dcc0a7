package com.jalvoria.changelogviewer;

/**
 * Attribute sets read by the app's own views, in the index order their readers use (the ids must
 * rise, as the attributes are declared in this order in res/values/attrs.xml).
 */
public class Styleables {
	/** buttonBackground, buttonMinWidth, buttonPadding, buttonMargin */
	public static final int[] ScrollableButtonBar = { R.attr.buttonBackground, R.attr.buttonMinWidth,
			R.attr.buttonPadding, R.attr.buttonMargin };

	/** dependencies: comma separated keys */
	public static final int[] MultiDependencyCheckboxPrereference = { R.attr.dependencies };
}
