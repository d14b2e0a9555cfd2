/*
 * Stand-in for the phone's contacts provider (ContactsContract, authority "com.android.contacts"): the contacts'
 * phone numbers as Phone rows (a new contact per new display name), answering Phone.CONTENT_URI,
 * PhoneLookup.CONTENT_FILTER_URI (numbers that PhoneNumberUtils.compare finds equal) and a contact's photo
 * (none are held, so Contacts.openContactPhotoInputStream gives null).
 */
package phone;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

public class ContactsProvider extends TableProvider {

    private static final int PHONE_LOOKUP = 1;
    private static final int CONTACT_PHOTO = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
    }

    public ContactsProvider() {
        super("phones", Phone.CONTENT_URI, Phone._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Phone.CONTACT_ID + " INTEGER, " + Phone.DISPLAY_NAME + " TEXT, " + Phone.NUMBER + " TEXT, "
                + Phone.TYPE + " INTEGER, " + Phone.LABEL + " TEXT");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Cursor contact = database().rawQuery("SELECT IFNULL((SELECT " + Phone.CONTACT_ID + " FROM phones WHERE "
                + Phone.DISPLAY_NAME + " = ?), (SELECT IFNULL(MAX(" + Phone.CONTACT_ID + "), 0) + 1 FROM phones))",
                new String[]{values.getAsString(Phone.DISPLAY_NAME)});
        contact.moveToFirst();
        ContentValues row = new ContentValues(values);
        row.put(Phone.CONTACT_ID, contact.getLong(0));
        contact.close();
        return super.insert(uri, row);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case PHONE_LOOKUP:
                return lookup(uri.getLastPathSegment(), projection);
            case CONTACT_PHOTO:
                // A photo query gives an empty cursor with the requested columns, where the real
                // provider returns the photo data.
                return new MatrixCursor(projection);
            default:
                return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }

    private Cursor lookup(String number, String[] projection) {
        Cursor phones = database().query("phones", new String[]{Phone.CONTACT_ID + " AS " + PhoneLookup._ID,
                Phone.DISPLAY_NAME + " AS " + PhoneLookup.DISPLAY_NAME, Phone.NUMBER + " AS " + PhoneLookup.NUMBER,
                Phone.TYPE + " AS " + PhoneLookup.TYPE, Phone.LABEL + " AS " + PhoneLookup.LABEL},
                null, null, null, null, null);
        MatrixCursor matches = new MatrixCursor(projection);
        while (phones.moveToNext()) {
            if (PhoneNumberUtils.compare(number, phones.getString(2))) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(phones, row);
                MatrixCursor.RowBuilder match = matches.newRow();
                for (String column : projection) {
                    match.add(row.get(column));
                }
            }
        }
        phones.close();
        return matches;
    }
}
