package com.pa.calllog.tracker.model;

import android.net.Uri;

import com.pa.calllog.tracker.util.CallUtils;

public class ContactDetails {
	private String contactName;
	private String phoneLabel;
	private String formattedCount;

	private Uri photoUri;
	private long contactId;
	private int count;


	public String getContactName() {
		return contactName;
	}

	public void setCount(int incomingCount) {
		count = incomingCount;
		formattedCount = CallUtils.getPhoneTypeLabel(count + "");
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public void setPhotoUri(Uri photoUri) {
		this.photoUri = photoUri;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getPhoneLabel() {
		return phoneLabel;
	}

	public void setPhoneLabel(String phoneLabel) {
		this.phoneLabel = phoneLabel;
	}

	public Uri getPhotoUri() {
		return photoUri;
	}

	public long getContactId() {
		return contactId;
	}

	public String getFormattedCount() {
		return formattedCount;
	}

	public int getCount() {
		return count;
	}
}
