/*
 * Static helpers shared by the screens: a contact lookup by number, labels and icons for call and
 * number types, local-time boundaries for filtering calls by date, date and duration formatting, a
 * settings read, and intents that dial, text, open or add a contact, or open the app's store page.
 * Each date boundary starts from getTodayStart, local midnight, and moves by Calendar fields,
 * except getPreviousWeekStart, which subtracts a fixed span.
 */
package com.pa.calllog.tracker.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import com.pa.calllog.tracker.R;
import com.pa.calllog.tracker.model.CallLogItem.CallType;
import com.pa.calllog.tracker.model.ContactDetails;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class CallUtils {

    private static final int RECENT_DAYS = 7;
    private static final int RECENT_MONTH_DAYS = 30;

    private CallUtils() {
    }

    public static boolean isRuntimePermissionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Looks the number up in the phone's contacts; null when it is no contact's number.
     */
    public static ContactDetails findContact(Context context, String number) {
        // A null or empty number returns null before any query.
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        // The number is URI-encoded so characters such as + and spaces stay inside one path
        // segment.
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.TYPE}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // No match gives null; when several contacts match, only the first row is used, and
            // finally closes the cursor on every path.
            if (!cursor.moveToFirst()) {
                return null;
            }
            ContactDetails contact = new ContactDetails();
            contact.setContactId(cursor.getLong(0));
            contact.setContactName(cursor.getString(1));
            contact.setNumberType(cursor.getInt(2));
            // The number stored is the one passed in, not the contact's saved form of it.
            contact.setPhoneNumber(number);
            // The photo uri is the contact's own Contacts uri, built from its id.
            contact.setPhotoUri(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getContactId()));
            return contact;
        } finally {
            cursor.close();
        }
    }

    public static String getPhoneTypeLabel(String type) {
        try {
            // type is a number-type code as text, turned into the system's label, for example 2,
            // Phone.TYPE_MOBILE, gives the mobile label; text that is not a number, such as a
            // custom label, is returned as it stands.
            return Phone.getTypeLabel(Resources.getSystem(), Integer.parseInt(type), "").toString();
        } catch (NumberFormatException e) {
            return type;
        }
    }

    public static Calendar getTodayStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static long daysBeforeToday(int days) {
        Calendar calendar = getTodayStart();
        // Calendar.add crosses month and year borders, so three days before the 2nd of a month
        // lands near the end of the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return calendar.getTimeInMillis();
    }

    public static long getYesterdayStart() {
        return daysBeforeToday(1);
    }

    public static long getRecentDaysStart() {
        return daysBeforeToday(RECENT_DAYS);
    }

    public static long getWeekStart() {
        Calendar calendar = getTodayStart();
        // (day − firstDay + 7) % 7 counts days since the locale's week start: Wednesday (4) with
        // Sunday first (1) gives 3; Sunday (1) with Monday first (2) gives (1 − 2 + 7) % 7 = 6.
        return daysBeforeToday((calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7);
    }

    public static long getPreviousWeekStart() {
        // Seven days of milliseconds, 7 × 86,400,000 = 604,800,000, taken from the current week's
        // start.
        return getWeekStart() - 7 * 24 * 60 * 60 * 1000L;
    }

    public static long getMonthStart() {
        Calendar calendar = getTodayStart();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    public static long getRecentMonthStart() {
        return daysBeforeToday(RECENT_MONTH_DAYS);
    }

    public static long getYearStart() {
        Calendar calendar = getTodayStart();
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        return calendar.getTimeInMillis();
    }

    public static DateFormat createDateFormat() {
        // Locale.US keeps English month names and AM/PM whatever the device language; hh is a
        // 12-hour clock.
        return new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.US);
    }

    public static String formatDuration(long seconds) {
        // 3725 s gives 01:02:05 (3725/3600 = 1, 3725/60 % 60 = 2, 3725 % 60 = 5); hours do not
        // wrap, so 360,000 s shows as 100:00:00.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static String getCallTypeLabel(int type) {
        switch (CallType.fromCode(type)) {
            case CALL_INCOMING:
                return "Incoming";
            case CALL_OUTGOING:
                return "Outgoing";
            case CALL_MISSED:
                return "Missed";
            default:
                return "Unknown";
        }
    }

    /**
     * Anything not outgoing or missed, unknown types included, gets the incoming icon.
     */
    public static int getCallTypeIcon(int type) {
        switch (CallType.fromCode(type)) {
            case CALL_OUTGOING:
                return R.drawable.ic_call_outgoing;
            case CALL_MISSED:
                return R.drawable.ic_call_missed;
            default:
                return R.drawable.ic_call_incoming;
        }
    }

    public static int getSmallCallIcon(int type) {
        switch (CallType.fromCode(type)) {
            case CALL_OUTGOING:
                return R.drawable.outgoing_small;
            case CALL_MISSED:
                return R.drawable.missed_small;
            default:
                return R.drawable.incoming_small;
        }
    }

    /**
     * Whether the app keeps its copy of calls that were deleted from the phone's log.
     */
    public static boolean isKeepDeleted(Context context) {
        // Defaults to true when the setting has never been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_keep_deleted", true);
    }

    public static void callNumber(Context context, String number) {
        // ACTION_CALL places the call straight away instead of opening the dialer, and needs the
        // CALL_PHONE permission.
        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null)));
    }

    public static void sendSms(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number, null)));
    }

    public static void openContact(Context context, long contactId) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)));
    }

    public static void addContact(Context context, String number) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        context.startActivity(intent);
    }

    public static void rateApp(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
