/*
 * Records analytics events through Firebase Analytics, using the instance obtained once from the
 * application context when the tracker is built.
 */
package com.pa.calllog.tracker.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pa.calllog.tracker.CHMApp;

public class EventTracker {
	private FirebaseAnalytics firebaseAnalytics;

	public EventTracker(CHMApp chmApp) {
		firebaseAnalytics = FirebaseAnalytics.getInstance(chmApp);
	}

	/**
	 * Puts itemName and value under Firebase's standard item-name and value parameters, and sends
	 * them under eventKey as the event name.
	 */
	public void logEvent(String eventKey, String itemName, String value) {
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
		bundle.putString(FirebaseAnalytics.Param.VALUE, value);
		firebaseAnalytics.logEvent(eventKey, bundle);
	}
}
