package com.jalvoria.changelogviewer.interfaces;

/**
 * Holds a single mutable value.
 */
public class ValueHolder{
	/**
	 * Starts as null until a caller assigns it.
	 */
	public Object value = null;
}
