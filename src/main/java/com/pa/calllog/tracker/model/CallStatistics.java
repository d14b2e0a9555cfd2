/*
 * Reduces a list of call log items to counts, summed durations and the longest incoming and
 * outgoing calls, then returns them as numbers or as text formatted by CallUtils. The fields are
 * filled either by the list constructor or by a later computeStatistics call. The empty
 * constructor leaves the longest-call fields null, so computeStatistics must run before the
 * longest-call getters are used.
 */
package com.pa.calllog.tracker.model;

import com.pa.calllog.tracker.util.CallUtils;
import java.util.List;

public class CallStatistics {
	private int totalCalls;
	private int incomingCalls;
	private int outgoingCalls;
	private int missedCalls;
	private long totalDuration;
	private long incomingDuration;
	private long outgoingDuration;
	private CallLogItem longestIncoming;
	private CallLogItem longestOutgoing;

	public CallStatistics() {
	}

	public CallStatistics(List<CallLogItem> items) {
		computeStatistics(items);
	}

	public CallLogItem getLongestIncoming() {
		return longestIncoming;
	}

	/**
	 * Resets every field first so that repeated calls don't add up across lists. The longest-call
	 * fields start as new CallLogItem placeholders, so a list with no incoming calls returns that
	 * placeholder rather than null.
	 */
	public void computeStatistics(List<CallLogItem> items) {
		longestIncoming = new CallLogItem();
		longestOutgoing = new CallLogItem();
		totalCalls = 0;
		incomingCalls = 0;
		outgoingCalls = 0;
		totalDuration = 0;
		incomingDuration = 0;
		outgoingDuration = 0;
		missedCalls = 0;

		for (CallLogItem item : items) {
			if (item.getType() == CallLogItem.CallType.CALL_INCOMING) {
				// The strict less-than keeps the earlier item when two durations tie; for example,
				// durations 45 then 45 keep the first one.
				if (longestIncoming.getDuration() < item.getDuration()) {
					longestIncoming = item;
				}
				incomingCalls++;
				incomingDuration += item.getDuration();
			} else if (item.getType() == CallLogItem.CallType.CALL_OUTGOING) {
				if (longestOutgoing.getDuration() < item.getDuration()) {
					longestOutgoing = item;
				}
				outgoingCalls++;
				outgoingDuration += item.getDuration();
			} else if (item.getType() == CallLogItem.CallType.CALL_MISSED) {
				missedCalls++;
			}
			// Counts every item, including types other than the three tested, so totalCalls can be
			// larger than the sum of the incoming, outgoing and missed counts.
			totalCalls++;
		}
		// Missed calls add no duration; for example, incoming 60 and 30 plus outgoing 45 give a
		// total of 135.
		totalDuration = incomingDuration + outgoingDuration;
	}

	public CallLogItem getLongestOutgoing() {
		return longestOutgoing;
	}

	public int getTotalCalls() {
		return totalCalls;
	}

	public int getIncomingCalls() {
		return incomingCalls;
	}

	public int getOutgoingCalls() {
		return outgoingCalls;
	}

	public int getMissedCalls() {
		return missedCalls;
	}


	public String getTotalDurationText() {
		return CallUtils.formatDuration(totalDuration);
	}

	public String getIncomingDurationText() {
		return CallUtils.formatDuration(incomingDuration);
	}

	public String getOutgoingDurationText() {
		return CallUtils.formatDuration(outgoingDuration);
	}

	public String getLongestIncomingText() {
		return CallUtils.formatDuration(longestIncoming.getDuration());
	}

	public String getLongestOutgoingText() {
		return CallUtils.formatDuration(longestOutgoing.getDuration());
	}
}
