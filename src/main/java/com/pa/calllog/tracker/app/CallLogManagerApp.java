/*
 * Keeps a process-wide handle to the running Application and tracks, in the default
 * SharedPreferences, whether the user should be asked to rate the app. incrementUsageCount raises
 * a stored counter, and isAppReadyToRated reads it together with the stored flags. setAppRated and
 * setRateAppLater write the values that stop the prompt for good or for the rest of the current
 * day.
 */
package com.pa.calllog.tracker.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import java.util.Date;

public class CallLogManagerApp extends Application {

    private static CallLogManagerApp clmApp;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned once the platform creates the Application, so getApp returns null for any code
        // that runs before onCreate.
        clmApp = this;
    }

    public static CallLogManagerApp getApp() {
        return clmApp;
    }

    public void incrementUsageCount() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int usageCount = prefs.getInt("usage_count", 0);
        prefs.edit().putInt("usage_count", usageCount + 1).apply();
    }

    public boolean isAppReadyToRated() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isAppRated = prefs.getBoolean("app_rated", false);

        boolean isReadyToRated = false;
        if (!isAppRated) {
            int usageCount = prefs.getInt("usage_count", 0);
            // Strictly greater than 7: a stored count of 7 still yields false, and the eighth
            // increment (count 8) is the first that can yield true.
            if (usageCount > 7) {
                String curDate = DateFormat.format("yy-MM-dd", new Date()).toString();
                String lastRatedDate = prefs.getString("last_rated_date", "");

                // Dates are compared as "yy-MM-dd" strings, so a "later" choice only holds until
                // the calendar day changes. The empty default never matches a formatted date, so
                // having no stored date does not block the prompt.
                if (!curDate.equals(lastRatedDate)) {
                    isReadyToRated = true;
                }
            }
        }
        return isReadyToRated;
    }

    public void setAppRated() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Uses commit, which writes synchronously, unlike the apply in incrementUsageCount.
        prefs.edit().putBoolean("app_rated", true).commit();
    }

    public void setRateAppLater() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String curDate = DateFormat.format("yy-MM-dd", new Date()).toString();
        prefs.edit().putString("last_rated_date", curDate).commit();
    }

}
