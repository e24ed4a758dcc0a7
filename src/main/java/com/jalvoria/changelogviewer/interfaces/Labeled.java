/*
 * Contract for objects exposing a text label through a setter and getter.
 */
package com.jalvoria.changelogviewer.interfaces;

public interface Labeled {

	public void setLabel(String s);

	public String getLabel();
}
