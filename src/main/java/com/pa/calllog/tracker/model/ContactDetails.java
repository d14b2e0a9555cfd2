/*
 * Carries one contact's name, phone number, photo URI, contact id and numeric phone type, and
 * keeps a text label in step with that type.
 */
package com.pa.calllog.tracker.model;

import android.net.Uri;

import com.pa.calllog.tracker.util.CallUtils;

public class ContactDetails {
	private String contactName;
	private String phoneNumber;
	private String numberTypeLabel;

	private Uri photoUri;
	private long contactId;
	private int numberType;


	public String getContactName() {
		return contactName;
	}

	/**
	 * Also recomputes numberTypeLabel by passing the type as a decimal string to
	 * CallUtils.getPhoneTypeLabel. For example, type 2 is passed as "2". The label stays null
	 * until this setter has been called.
	 */
	public void setNumberType(int numberType) {
		this.numberType = numberType;
		numberTypeLabel = CallUtils.getPhoneTypeLabel(numberType + "");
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

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public Uri getPhotoUri() {
		return photoUri;
	}

	public long getContactId() {
		return contactId;
	}

	public String getNumberTypeLabel() {
		return numberTypeLabel;
	}

	public int getNumberType() {
		return numberType;
	}
}
