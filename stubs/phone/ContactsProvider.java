/*
 * Stand-in for the phone's contacts provider (ContactsContract, authority
 * "com.android.contacts"). Robolectric has no system providers, so tests and the start
 * command register this one with
 * Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY).
 * It keeps one in-memory SQLite table of phone rows, named with the
 * CommonDataKinds.Phone columns (_id, contact_id, display_name, data1 = NUMBER,
 * data2 = TYPE, data3 = LABEL), and answers Phone.CONTENT_URI, Phone.CONTENT_FILTER_URI,
 * PhoneLookup.CONTENT_FILTER_URI, Contacts.CONTENT_URI and a contact's photo (none are
 * held, so Contacts.openContactPhotoInputStream returns null).
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactsProvider extends ContentProvider {

    private static final String TABLE = "phones";

    /** The contacts, one row per contact_id, as Contacts columns. */
    private static final String CONTACTS_TABLE = "(SELECT "
            + Phone.CONTACT_ID + " AS " + Contacts._ID + ", "
            + "MIN(" + Phone.DISPLAY_NAME + ") AS " + Contacts.DISPLAY_NAME
            + " FROM " + TABLE + " GROUP BY " + Phone.CONTACT_ID + ")";

    private static final String PHONE_ROW_ID = "phone_row_id";

    /** The phone rows as PhoneLookup columns, with the phone row id kept aside. */
    private static final String LOOKUP_TABLE = "(SELECT "
            + Phone._ID + " AS " + PHONE_ROW_ID + ", "
            + Phone.CONTACT_ID + " AS " + PhoneLookup._ID + ", "
            + Phone.DISPLAY_NAME + " AS " + PhoneLookup.DISPLAY_NAME + ", "
            + Phone.NUMBER + " AS " + PhoneLookup.NUMBER + ", "
            + Phone.TYPE + " AS " + PhoneLookup.TYPE + ", "
            + Phone.LABEL + " AS " + PhoneLookup.LABEL
            + " FROM " + TABLE + ")";

    private static final String[] LOOKUP_COLUMNS = {
            PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.NUMBER,
            PhoneLookup.TYPE, PhoneLookup.LABEL
    };

    private static final int PHONES = 1;
    private static final int PHONE_ID = 2;
    private static final int PHONES_FILTER = 3;
    private static final int PHONE_LOOKUP = 4;
    private static final int CONTACTS = 5;
    private static final int CONTACT_ID = 6;
    private static final int CONTACT_PHOTO = 7;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String authority = ContactsContract.AUTHORITY;
        MATCHER.addURI(authority, "data/phones", PHONES);
        MATCHER.addURI(authority, "data/phones/#", PHONE_ID);
        MATCHER.addURI(authority, "data/phones/filter", PHONES_FILTER);
        MATCHER.addURI(authority, "data/phones/filter/*", PHONES_FILTER);
        MATCHER.addURI(authority, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(authority, "contacts", CONTACTS);
        MATCHER.addURI(authority, "contacts/#", CONTACT_ID);
        MATCHER.addURI(authority, "contacts/#/photo", CONTACT_PHOTO);
    }

    private DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case PHONES:
            case PHONES_FILTER:
                return Phone.CONTENT_TYPE;
            case PHONE_ID:
                return Phone.CONTENT_ITEM_TYPE;
            case PHONE_LOOKUP:
            case CONTACTS:
                return Contacts.CONTENT_TYPE;
            case CONTACT_ID:
                return Contacts.CONTENT_ITEM_TYPE;
            default:
                return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c;
        switch (MATCHER.match(uri)) {
            case PHONES:
                c = db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case PHONE_ID:
                c = db.query(TABLE, projection,
                        and(Phone._ID + "=" + ContentUris.parseId(uri), selection),
                        selectionArgs, null, null, sortOrder);
                break;
            case PHONES_FILTER:
                String filter = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : "";
                c = db.query(TABLE, projection,
                        and(Phone._ID + " IN (" + TextUtils.join(",", filterPhones(filter)) + ")",
                                selection),
                        selectionArgs, null, null, sortOrder);
                break;
            case PHONE_LOOKUP:
                c = db.query(LOOKUP_TABLE, projection != null ? projection : LOOKUP_COLUMNS,
                        and(PHONE_ROW_ID + " IN ("
                                + TextUtils.join(",", lookupPhones(uri.getLastPathSegment()))
                                + ")", selection),
                        selectionArgs, null, null, sortOrder);
                break;
            case CONTACTS:
                c = db.query(CONTACTS_TABLE, projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;
            case CONTACT_ID:
                c = db.query(CONTACTS_TABLE, projection,
                        and(Contacts._ID + "=" + ContentUris.parseId(uri), selection),
                        selectionArgs, null, null, sortOrder);
                break;
            case CONTACT_PHOTO:
                // No photos are held: an empty cursor with the asked columns.
                return new MatrixCursor(projection != null ? projection : new String[] {Photo.PHOTO});
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != PHONES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues(values);
        if (!row.containsKey(Phone.CONTACT_ID)) {
            row.put(Phone.CONTACT_ID, contactIdFor(db, row.getAsString(Phone.DISPLAY_NAME)));
        }
        long id = db.insert(TABLE, null, row);
        if (id < 0) {
            return null;
        }
        Uri newUri = ContentUris.withAppendedId(Phone.CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(newUri, null);
        return newUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(TABLE, phoneWhere(uri, selection),
                selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(TABLE, values,
                phoneWhere(uri, selection), selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    private static String phoneWhere(Uri uri, String selection) {
        switch (MATCHER.match(uri)) {
            case PHONES:
                return selection;
            case PHONE_ID:
                return and(Phone._ID + "=" + ContentUris.parseId(uri), selection);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** The id of the contact with this display name, else a new contact id. */
    private static long contactIdFor(SQLiteDatabase db, String displayName) {
        Cursor c = displayName == null
                ? db.query(TABLE, new String[] {Phone.CONTACT_ID},
                        Phone.DISPLAY_NAME + " IS NULL", null, null, null, null, "1")
                : db.query(TABLE, new String[] {Phone.CONTACT_ID},
                        Phone.DISPLAY_NAME + "=?", new String[] {displayName},
                        null, null, null, "1");
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        c = db.rawQuery("SELECT IFNULL(MAX(" + Phone.CONTACT_ID + "), 0) + 1 FROM " + TABLE, null);
        try {
            c.moveToFirst();
            return c.getLong(0);
        } finally {
            c.close();
        }
    }

    /** Ids of the phone rows whose name contains the filter or whose number has its digits. */
    private List<Long> filterPhones(String filter) {
        String name = filter.toLowerCase(Locale.ROOT);
        String digits = digitsOf(filter);
        List<Long> ids = new ArrayList<>();
        Cursor c = helper.getReadableDatabase().query(TABLE,
                new String[] {Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER},
                null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                String rowName = c.getString(1);
                String rowNumber = c.getString(2);
                boolean nameMatches = rowName != null
                        && rowName.toLowerCase(Locale.ROOT).contains(name);
                boolean numberMatches = !digits.isEmpty() && rowNumber != null
                        && digitsOf(rowNumber).contains(digits);
                if (nameMatches || numberMatches) {
                    ids.add(c.getLong(0));
                }
            }
        } finally {
            c.close();
        }
        return ids;
    }

    /** Ids of the phone rows whose number PhoneNumberUtils.compare finds equal to this one. */
    private List<Long> lookupPhones(String number) {
        List<Long> ids = new ArrayList<>();
        Cursor c = helper.getReadableDatabase().query(TABLE,
                new String[] {Phone._ID, Phone.NUMBER}, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                String rowNumber = c.getString(1);
                if (rowNumber != null && PhoneNumberUtils.compare(number, rowNumber)) {
                    ids.add(c.getLong(0));
                }
            }
        } finally {
            c.close();
        }
        return ids;
    }

    private static String digitsOf(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch >= '0' && ch <= '9') {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    private static String and(String where, String selection) {
        return TextUtils.isEmpty(selection) ? where : where + " AND (" + selection + ")";
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, null, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + Phone._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Phone.CONTACT_ID + " INTEGER, "
                    + Phone.DISPLAY_NAME + " TEXT, "
                    + Phone.NUMBER + " TEXT, "
                    + Phone.TYPE + " INTEGER DEFAULT " + Phone.TYPE_MOBILE + ", "
                    + Phone.LABEL + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
