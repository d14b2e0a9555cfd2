/*
 * Stand-in for the phone's call log provider (CallLog.Calls, authority "call_log").
 * Robolectric has no system providers, so tests and the start command register this
 * one with Robolectric.setupContentProvider(CallLogProvider.class, "call_log").
 * It keeps the calls in an in-memory SQLite table whose columns are the CallLog.Calls
 * columns an app reads and writes, and passes projection, selection and sort order
 * through to SQLite.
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
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.text.TextUtils;

public class CallLogProvider extends ContentProvider {

    private static final String TABLE = "calls";

    private static final int CALLS = 1;
    private static final int CALL_ID = 2;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(CallLog.AUTHORITY, "calls", CALLS);
        MATCHER.addURI(CallLog.AUTHORITY, "calls/#", CALL_ID);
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
            case CALLS:
                return Calls.CONTENT_TYPE;
            case CALL_ID:
                return Calls.CONTENT_ITEM_TYPE;
            default:
                return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String where = whereFor(uri, selection);
        Cursor c = helper.getReadableDatabase().query(TABLE, projection, where, selectionArgs,
                null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != CALLS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        if (id < 0) {
            return null;
        }
        Uri newUri = ContentUris.withAppendedId(Calls.CONTENT_URI, id);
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
        int count = helper.getWritableDatabase().update(TABLE, values, whereFor(uri, selection),
                selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    private static String whereFor(Uri uri, String selection) {
        switch (MATCHER.match(uri)) {
            case CALLS:
                return selection;
            case CALL_ID:
                String idWhere = Calls._ID + "=" + ContentUris.parseId(uri);
                return TextUtils.isEmpty(selection)
                        ? idWhere : idWhere + " AND (" + selection + ")";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, null, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + Calls._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Calls.NUMBER + " TEXT, "
                    + Calls.TYPE + " INTEGER, "
                    + Calls.DURATION + " INTEGER DEFAULT 0, "
                    + Calls.DATE + " INTEGER DEFAULT 0, "
                    + Calls.NEW + " INTEGER DEFAULT 1, "
                    + Calls.CACHED_NAME + " TEXT, "
                    + Calls.CACHED_NUMBER_TYPE + " INTEGER DEFAULT 0, "
                    + Calls.CACHED_NUMBER_LABEL + " TEXT, "
                    + Calls.IS_READ + " INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
