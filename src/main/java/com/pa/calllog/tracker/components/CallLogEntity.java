/*
 * Holds one call-log record as a mutable bean: number, labels, call type, ring and call durations,
 * start, connect and end timestamps, read and new state, cached contact name, and a deletion mark.
 * The nested CALLTYPE enum maps the platform's CallLog.Calls type codes to constants and folds
 * every other code into CALL_UNKNOWN. The int overload of setType goes through that mapping. The
 * label, number-type and cached-name getters return "" in place of null, while other fields are
 * returned exactly as stored.
 */
package com.pa.calllog.tracker.components;

import android.provider.CallLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CallLogEntity {
    private long id;
    private String number;
    private String numberLabel, numberType;
    private CALLTYPE callType;

    private int ringDuration;
    private long callDuration;
    private Date callStartTime;
    private Date callConnectedTime;
    private boolean isConnected;
    private Date callEndTime;

    private boolean isNew;
    /**
     * Read state is kept as a String, separate from the boolean isNew.
     */
    private String is_read;
    private String cachedName;

    /**
     * Only stored and returned here; the class itself never acts on this deletion mark.
     */
    private boolean setToDelete;

    /**
     * Each instance has its own formatter. "hh" with "a" gives a 12-hour clock, so 14:05 on March
     * 3 renders as "Mar 03 02:05 PM".
     */
    private DateFormat dFormat = new SimpleDateFormat("MMM dd hh:mm a", Locale.US);

    public static enum CALLTYPE {
        /**
         * CALL_UNKNOWN carries the fixed code 4, not the code it was created from.
         */
        CALL_INCOMING(CallLog.Calls.INCOMING_TYPE), CALL_OUTGOING(
                CallLog.Calls.OUTGOING_TYPE), CALL_MISSED(
                CallLog.Calls.MISSED_TYPE), CALL_UNKNOWN(4);

        int type;

        CALLTYPE(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /**
         * Any code other than the incoming, outgoing and missed constants falls to the default
         * branch. For example, createType(5) returns CALL_UNKNOWN, whose getType() then reports 4,
         * so the original code is lost.
         */
        public static CALLTYPE createType(int type) {
            CALLTYPE calltype;

            switch (type) {
                case CallLog.Calls.INCOMING_TYPE:
                    calltype = CALL_INCOMING;
                    break;
                case CallLog.Calls.OUTGOING_TYPE:
                    calltype = CALL_OUTGOING;
                    break;
                case CallLog.Calls.MISSED_TYPE:
                    calltype = CALL_MISSED;
                    break;
                default:
                    calltype = CALL_UNKNOWN;
                    break;

            }
            return calltype;
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public CALLTYPE getType() {
        return callType;
    }

    public void setType(CALLTYPE type) {
        this.callType = type;
    }

    /**
     * Converts a raw platform type code through CALLTYPE.createType, so unrecognised codes are
     * stored as CALL_UNKNOWN.
     */
    public void setType(int type) {
        this.callType = CALLTYPE.createType(type);
    }

    public int getRingDuration() {
        return ringDuration;
    }

    public void setRingDuration(int ringDuration) {
        this.ringDuration = ringDuration;
    }

    public long getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(long callDuration) {
        this.callDuration = callDuration;
    }


    public Date getCallStartTime() {
        return callStartTime;
    }

    public String getCallStartTimeAsString() {
        // Formats whatever Date is currently stored, so callStartTime must be set before this is
        // called.
        return dFormat.format(callStartTime);
    }

    public void setCallStartTime(Date callStartTime) {
        this.callStartTime = callStartTime;
    }

    public Date getCallConnectedTime() {
        return callConnectedTime;
    }

    public void setCallConnectedTime(Date callConnectedTime) {
        this.callConnectedTime = callConnectedTime;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public Date getCallEndTime() {
        return callEndTime;
    }

    public void setCallEndTime(Date callEndTime) {
        this.callEndTime = callEndTime;
    }

    public String getNumberLabel() {
        // Normalises a null label to "", so callers can concatenate or compare without a null
        // check.
        return numberLabel == null ? "" : numberLabel;
    }

    public void setNumberLabel(String numberLabel) {
        this.numberLabel = numberLabel;
    }

    public String getNumberType() {
        return numberType == null ? "" : numberType;
    }

    public void setNumberType(String numberType) {
        this.numberType = numberType;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public String getIs_read() {
        return is_read;
    }

    public void setIs_read(String is_read) {
        this.is_read = is_read;
    }

    public String getCachedName() {
        return cachedName == null ? "" : cachedName;
    }

    public void setCachedName(String cachedName) {
        this.cachedName = cachedName;
    }

    public boolean isSetToDelete() {
        return setToDelete;
    }

    public void setSetToDelete(boolean setToDelete) {
        this.setToDelete = setToDelete;
    }


}
