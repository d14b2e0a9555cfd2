package com.pa.calllog.tracker.model;

import android.net.Uri;

public class CallLogEntry {
	public long callId;
	public long date;
	public int type;
	public long duration;
	public String phoneNumber;
	public String normalizedNumber;
	public String name;
	public Uri contactUri;
	public long dataUsage;
	public String accountName;
	public String geocodedLocation;
}
