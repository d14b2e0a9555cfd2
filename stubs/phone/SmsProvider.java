/*
 * Stand-in for the phone's SMS provider (Telephony.Sms, authority "sms").
 * Robolectric has no system providers, so tests and the start command register this
 * one with Robolectric.setupContentProvider(SmsProvider.class, "sms").
 * It keeps the messages in an in-memory SQLite table (_id, thread_id, address, body,
 * date, type, read) and answers content://sms, content://sms/<id>, content://sms/inbox
 * (type MESSAGE_TYPE_INBOX) and content://sms/sent (type MESSAGE_TYPE_SENT).
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.Telephony.Sms;
import android.text.TextUtils;

public class SmsProvider extends ContentProvider {

    private static final String AUTHORITY = "sms";
    private static final String TABLE = "sms";

    private static final int SMS = 1;
    private static final int SMS_ID = 2;
    private static final int INBOX = 3;
    private static final int SENT = 4;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, null, SMS);
        MATCHER.addURI(AUTHORITY, "#", SMS_ID);
        MATCHER.addURI(AUTHORITY, "inbox", INBOX);
        MATCHER.addURI(AUTHORITY, "sent", SENT);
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
            case SMS:
            case INBOX:
            case SENT:
                return "vnd.android.cursor.dir/sms";
            case SMS_ID:
                return "vnd.android.cursor.item/sms";
            default:
                return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor c = helper.getReadableDatabase().query(TABLE, projection,
                whereFor(uri, selection), selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        switch (MATCHER.match(uri)) {
            case SMS:
                break;
            case INBOX:
                row.put(Sms.TYPE, Sms.MESSAGE_TYPE_INBOX);
                break;
            case SENT:
                row.put(Sms.TYPE, Sms.MESSAGE_TYPE_SENT);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (!row.containsKey(Sms.THREAD_ID)) {
            row.put(Sms.THREAD_ID, threadIdFor(db, row.getAsString(Sms.ADDRESS)));
        }
        if (!row.containsKey(Sms.DATE)) {
            row.put(Sms.DATE, System.currentTimeMillis());
        }
        long id = db.insert(TABLE, null, row);
        if (id < 0) {
            return null;
        }
        Uri newUri = ContentUris.withAppendedId(Sms.CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(newUri, null);
        return newUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(TABLE, whereFor(uri, selection),
                selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(TABLE, values,
                whereFor(uri, selection), selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    private static String whereFor(Uri uri, String selection) {
        String where;
        switch (MATCHER.match(uri)) {
            case SMS:
                return selection;
            case SMS_ID:
                where = Sms._ID + "=" + ContentUris.parseId(uri);
                break;
            case INBOX:
                where = Sms.TYPE + "=" + Sms.MESSAGE_TYPE_INBOX;
                break;
            case SENT:
                where = Sms.TYPE + "=" + Sms.MESSAGE_TYPE_SENT;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return TextUtils.isEmpty(selection) ? where : where + " AND (" + selection + ")";
    }

    /** The thread of the messages with this address, else a new thread id. */
    private static long threadIdFor(SQLiteDatabase db, String address) {
        Cursor c = db.query(TABLE, new String[] {Sms.THREAD_ID}, Sms.ADDRESS + "=?",
                new String[] {address == null ? "" : address}, null, null, null, "1");
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        c = db.rawQuery("SELECT IFNULL(MAX(" + Sms.THREAD_ID + "), 0) + 1 FROM " + TABLE, null);
        try {
            c.moveToFirst();
            return c.getLong(0);
        } finally {
            c.close();
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, null, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + Sms._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Sms.THREAD_ID + " INTEGER, "
                    + Sms.ADDRESS + " TEXT, "
                    + Sms.BODY + " TEXT, "
                    + Sms.DATE + " INTEGER, "
                    + Sms.TYPE + " INTEGER DEFAULT " + Sms.MESSAGE_TYPE_INBOX + ", "
                    + Sms.READ + " INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
