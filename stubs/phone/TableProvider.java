/*
 * Base of the stand-ins for the phone's providers (Robolectric has none): one SQLite table, in memory, that
 * answers the provider's content URI with the projection, selection and sort order it is given.
 * Tests and the start register the providers with Robolectric.setupContentProvider.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

abstract class TableProvider extends ContentProvider {

    private final String table;
    private final Uri contentUri;
    private final String columns;
    private SQLiteOpenHelper helper;

    TableProvider(String table, Uri contentUri, String columns) {
        this.table = table;
        this.contentUri = contentUri;
        this.columns = columns;
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + table + " (" + columns + ")");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    SQLiteDatabase database() {
        return helper.getWritableDatabase();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return database().query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(contentUri, database().insert(table, null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return database().delete(table, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The real providers update matching rows, but this stub throws for every URI.
        throw new UnsupportedOperationException("The app does not update " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI, where the real providers give MIME types.
        return null;
    }
}
