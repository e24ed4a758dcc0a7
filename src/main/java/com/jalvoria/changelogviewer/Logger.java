/*
 * Every method takes a message and optional throwables and ignores both, so no log output is
 * produced.
 */
package com.jalvoria.changelogviewer;

/**
 * Logging facade; all calls are no-ops.
 */
public class Logger {

	public static void logVerbose(String message, Throwable... e) {
	}
	
	public static void logInfo(String message, Throwable... e) {
	}
	
	public static void logWarning(String message, Throwable... e) {
	}

	public static void logDebug(String message, Throwable... e) {
	}
	
	public static void logError(String message, Throwable... e) {
	}

}
