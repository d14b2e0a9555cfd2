/*
 * Models one call record as private fields behind accessors, with a nested CallType enum that maps
 * integer codes to kinds of call. Callers set the type either directly or through setTypeCode,
 * which converts the code with CallType.fromCode. The label, number-type and cached-name getters
 * turn null into an empty string. The other getters return whatever was set, which may be null.
 */
package com.pa.calllog.tracker.model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CallLogItem {
	private long id;
	private String number;
	private String numberLabel;
	private boolean connected;
	private String cachedName;
	private String numberType;
	private String read;
	private long duration;
	private boolean isNew;
	private int ringDuration;
	private CallType type;
	private Date startDate;
	private Date connectDate;
	private Date endDate;
	private DateFormat dateFormat = new SimpleDateFormat("MMM dd hh:mm a", Locale.US);

	public long getId() {
		return id;
	}

	/**
	 * Any code outside 0 to 3 becomes CALL_UNKNOWN; for example, setTypeCode(7) stores
	 * CALL_UNKNOWN, so getType().getCode() then returns 4, not 7.
	 */
	public void setTypeCode(int type) {
		this.type = CallType.fromCode(type);
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setType(CallType type) {
		this.type = type;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public String getNumber() {
		return number;
	}

	public void setRingDuration(int ringDuration) {
		this.ringDuration = ringDuration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setNumberLabel(String numberLabel) {
		this.numberLabel = numberLabel;
	}

	public void setConnectDate(Date connectDate) {
		this.connectDate = connectDate;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	/**
	 * Each constant carries the integer code that fromCode maps back to it. No case matches
	 * CALL_UNKNOWN's 4, yet fromCode returns CALL_UNKNOWN for every unmatched code, 4 included.
	 */
	public enum CallType {
		ALL(0),
		CALL_INCOMING(1),
		CALL_OUTGOING(2),
		CALL_MISSED(3),
		CALL_UNKNOWN(4);

		int code;

		CallType(int code) {
			this.code = code;
		}

		public static CallType fromCode(int code) {
			switch (code) {
				case 0:
					return ALL;
				case 1:
					return CALL_INCOMING;
				case 2:
					return CALL_OUTGOING;
				case 3:
					return CALL_MISSED;
			}
			return CALL_UNKNOWN;
		}

		public int getCode() {
			return code;
		}
	}

	public CallType getType() {
		return type;
	}

	public void setNumberType(String numberType) {
		this.numberType = numberType;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public int getRingDuration() {
		return ringDuration;
	}

	public void setCachedName(String cachedName) {
		this.cachedName = cachedName;
	}

	public long getDuration() {
		return duration;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getConnectDate() {
		return connectDate;
	}

	public boolean isConnected() {
		return connected;
	}

	public Date getEndDate() {
		return endDate;
	}

	public String getNumberLabel() {
		return numberLabel == null ? "" : numberLabel;
	}

	public String getNumberType() {
		return numberType == null ? "" : numberType;
	}

	public boolean isNew() {
		return isNew;
	}

	/**
	 * Unlike the other string getters, this one passes null through unchanged.
	 */
	public String getRead() {
		return read;
	}

	public String getCachedName() {
		return cachedName == null ? "" : cachedName;
	}
}
