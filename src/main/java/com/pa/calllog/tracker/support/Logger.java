package com.pa.calllog.tracker.support;

/**
 * Logging hooks; both methods are no-ops.
 */
public class Logger {
	/**
	 * Callers still build their message strings, for example in showRationaleDialog.
	 */
	public static void log(String message) {
	}

	public static void logError(String message, Throwable t) {
	}
}
