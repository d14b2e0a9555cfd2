/*
 * Mutable holder for a call summary: counts and durations for each direction, maxima for each call
 * type, a total, a phone number and name, and SMS, contact and unknown counts. Most fields have
 * only a setter, so the values mainly leave the object through toString, which joins them with
 * colons in a fixed order.
 */
package com.pa.calllog.tracker.model;

public class CallSummary {
	private int incomingCount;
	private int outgoingCount;
	private int missedCount;
	private long incomingDuration;
	private long outgoingDuration;
	/**
	 * These maxima are plain values set from outside; nothing in this class derives them from the
	 * counts.
	 */
	private int incomingMax;
	private int outgoingMax;
	private int missedMax;
	/**
	 * Stored exactly as given and never computed from the individual counts.
	 */
	private int totalCount;
	private String phone;
	private String firstName;
	private String lastName;
	private int smsCount;
	private int contactCount;
	private int unknownCount;
	private String accountId;

	public long getIncomingDuration() {
		return incomingDuration;
	}

	public void setIncomingCount(int incomingCount) {
		this.incomingCount = incomingCount;
	}

	public void setIncomingDuration(long incomingDuration) {
		this.incomingDuration = incomingDuration;
	}

	/**
	 * The parameter named lastId is stored as accountId.
	 */
	public void setAccountId(String lastId) {
		this.accountId = lastId;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setOutgoingCount(int outgoingCount) {
		this.outgoingCount = outgoingCount;
	}

	public void setOutgoingDuration(long outgoingDuration) {
		this.outgoingDuration = outgoingDuration;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setMissedCount(int missedCount) {
		this.missedCount = missedCount;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setIncomingMax(int incomingMax) {
		this.incomingMax = incomingMax;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setOutgoingMax(int outgoingMax) {
		this.outgoingMax = outgoingMax;
	}

	public void setMissedMax(int missedMax) {
		this.missedMax = missedMax;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	@Override
	public String toString() {
		// accountId comes third here, which differs from the declaration order, so anything that
		// splits this string on colons depends on this exact sequence. Null strings print as
		// "null", and a colon inside a name shifts every later field.
		return incomingCount + ":" + outgoingCount + ":" + accountId + ":" + missedCount + ":" + incomingDuration + ":" + outgoingDuration + ":" + incomingMax + ":" + outgoingMax + ":" + missedMax + ":" + totalCount + ":" + firstName + ":" + lastName + ":" + phone + ":" + smsCount + ":" + contactCount + ":" + unknownCount;
	}

	public void setSmsCount(int smsCount) {
		this.smsCount = smsCount;
	}

	public void setContactCount(int contactCount) {
		this.contactCount = contactCount;
	}

	public void setUnknownCount(int unknownCount) {
		this.unknownCount = unknownCount;
	}
}
