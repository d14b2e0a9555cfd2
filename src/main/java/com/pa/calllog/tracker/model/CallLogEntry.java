/*
 * Holds one call-log row as public fields, keeping raw values such as date and duration beside
 * their formatted display strings.
 */
package com.pa.calllog.tracker.model;

import android.net.Uri;

public class CallLogEntry {
	public long callId;
	public long date;
	public int type;
	public long contactId;
	public String contactName;
	public String formattedTime;
	public String number;
	public Uri photoUri;
	public long duration;
	public String formattedDuration;
	public String numberType;
}
