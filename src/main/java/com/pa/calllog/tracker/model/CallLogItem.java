package com.pa.calllog.tracker.model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CallLogItem {
	private long id;
	private String name;
	private String displayName;
	private boolean read;
	private String location;
	private String formattedTime;
	private String note;
	private long duration;
	private boolean favorite;
	private int simSlot;
	private CallType type;
	private Date startDate;
	private Date endDate;
	private Date modifiedDate;
	private DateFormat dateFormat = new SimpleDateFormat("MMM dd hh:mm a", Locale.US);

	public long getId() {
		return id;
	}

	public void setTypeCode(int type) {
		this.type = CallType.fromCode(type);
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setType(CallType type) {
		this.type = type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getName() {
		return name;
	}

	public void setSimSlot(int simSlot) {
		this.simSlot = simSlot;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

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

	public void setFormattedTime(String formattedTime) {
		this.formattedTime = formattedTime;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public int getSimSlot() {
		return simSlot;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public long getDuration() {
		return duration;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public boolean isRead() {
		return read;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	public String getDisplayName() {
		return displayName == null ? "" : displayName;
	}

	public String getFormattedTime() {
		return formattedTime == null ? "" : formattedTime;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public String getNote() {
		return note;
	}

	public String getLocation() {
		return location == null ? "" : location;
	}
}
