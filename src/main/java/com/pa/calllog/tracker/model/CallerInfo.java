/*
 * Holds a date pattern and a time pattern as plain strings; nothing here checks or applies them,
 * and either may be null.
 */
package com.pa.calllog.tracker.model;

public class CallerInfo {
	private String datePattern;
	private String timePattern;

	public String getDatePattern() {
		return datePattern;
	}

	public void setDatePattern(String datePattern) {
		this.datePattern = datePattern;
	}

	public String getTimePattern() {
		return timePattern;
	}

	public void setTimePattern(String timePattern) {
		this.timePattern = timePattern;
	}
}
