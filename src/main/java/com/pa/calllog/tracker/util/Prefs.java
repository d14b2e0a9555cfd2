/*
 * Reads and writes two boolean flags, policy acceptance and pro status, in the default shared
 * preferences of the CHMApp instance. Both read as false until first written.
 */
package com.pa.calllog.tracker.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pa.calllog.tracker.CHMApp;

/**
 * The app's own settings, in its default shared preferences.
 */
public final class Prefs {

    private static final String PREF_POLICY_ACCEPTED = "pref_policy_accepted";
    private static final String PREF_PRO_CUSTOMER = "pref_pro_customer";

    private Prefs() {
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(CHMApp.getInstance());
    }

    public static boolean isPolicyAccepted() {
        return preferences().getBoolean(PREF_POLICY_ACCEPTED, false);
    }

    public static void acceptPolicy() {
        // commit writes synchronously, so the flag is stored before this returns, where apply
        // would write in the background.
        preferences().edit().putBoolean(PREF_POLICY_ACCEPTED, true).commit();
    }

    public static boolean isProCustomer() {
        return preferences().getBoolean(PREF_PRO_CUSTOMER, false);
    }

    /**
     * Set only when the remove-ads purchase has been made.
     */
    public static void setProCustomer(boolean proCustomer) {
        preferences().edit().putBoolean(PREF_PRO_CUSTOMER, proCustomer).commit();
    }
}
