/*
 * Test helpers that register Robolectric content providers under the call log, contacts and SMS
 * authorities, insert rows into them through the application's content resolver, and grant the
 * app's runtime permissions. install must run before any add or count call, because those calls
 * resolve their URIs through the providers it registers, and the tests call it first in their
 * setup. Rows go in as ContentValues keyed by the platform's column names, so the app reads them
 * the way it reads the phone's own data.
 */
package com.pa.calllog.tracker;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Telephony.Sms;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import phone.CallLogProvider;
import phone.ContactsProvider;
import phone.SmsProvider;

/**
 * The host's part of the phone: registers the stand-in providers, puts calls, contacts and messages in them,
 * and answers the app's permission requests.
 */
public final class FakePhone {

    /**
     * The runtime permissions that grantPermissions gives the application; tests deny single
     * entries afterwards and call grantPermissions again to restore them.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_SMS};

    private FakePhone() {
    }

    public static void install() {
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // The SMS provider goes under the bare "sms" authority, which is the authority
        // Sms.CONTENT_URI points at.
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
    }

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static long addCall(String number, int type, long durationSeconds, long date) {
        ContentValues values = new ContentValues();
        values.put(Calls.NUMBER, number);
        values.put(Calls.TYPE, type);
        values.put(Calls.DURATION, durationSeconds);
        values.put(Calls.DATE, date);
        // Returns the id at the end of the URI that the provider returns for the insert; the
        // duration is in seconds and the date is in epoch milliseconds.
        return ContentUris.parseId(context().getContentResolver().insert(Calls.CONTENT_URI, values));
    }

    public static void addContact(String name, String number, int phoneType) {
        ContentValues values = new ContentValues();
        values.put(Phone.DISPLAY_NAME, name);
        values.put(Phone.NUMBER, number);
        values.put(Phone.TYPE, phoneType);
        context().getContentResolver().insert(Phone.CONTENT_URI, values);
    }

    public static void addMessage(String address, String body, long date, int type) {
        ContentValues values = new ContentValues();
        values.put(Sms.ADDRESS, address);
        values.put(Sms.BODY, body);
        values.put(Sms.DATE, date);
        values.put(Sms.TYPE, type);
        context().getContentResolver().insert(Sms.CONTENT_URI, values);
    }

    public static int countCalls(String selection, String... args) {
        Cursor cursor = context().getContentResolver().query(Calls.CONTENT_URI, null, selection,
                args, null);
        // Counts the rows that match the SQL selection, with each ? bound from args in order; a
        // null selection counts every call.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
