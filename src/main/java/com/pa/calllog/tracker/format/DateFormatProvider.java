/*
 * Builds a CallerInfo carrying a fixed date pattern and a time pattern chosen from the
 * pref_24_hour preference, which is false when unset. For 14:05 on 3 March, that pattern gives Mar
 * 03 14:05 in 24-hour mode and Mar 03 02:05 PM otherwise.
 */
package com.pa.calllog.tracker.format;

import android.preference.PreferenceManager;

import com.pa.calllog.tracker.CHMApp;
import com.pa.calllog.tracker.model.CallerInfo;

public class DateFormatProvider {

    public CallerInfo createDateFormatter() {
        CallerInfo formatter = new CallerInfo();
        boolean use24FormatTime = PreferenceManager.getDefaultSharedPreferences(CHMApp.getInstance()).getBoolean("pref_24_hour", false);
        String shortDateFormat = (use24FormatTime) ? "MMM dd HH:mm" : "MMM dd hh:mm a";
        formatter.setTimePattern(shortDateFormat);
        formatter.setDatePattern("MMM dd, yyyy");
        return formatter;
    }
}
