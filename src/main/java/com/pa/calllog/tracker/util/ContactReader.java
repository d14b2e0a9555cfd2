/*
 * Searches the phone's contacts for phone rows whose name or number matches a filter, returning
 * one ContactDetails per number, sorted by name.
 */
package com.pa.calllog.tracker.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.pa.calllog.tracker.model.ContactDetails;

import java.util.ArrayList;
import java.util.List;

public final class ContactReader {

    private ContactReader() {
    }

    /**
     * The phone numbers of the contacts whose name or number contains the filter, or starts with it.
     */
    public static List<ContactDetails> queryContacts(Context context, String filter, boolean startsWith) {
        // With startsWith, filter "Al" becomes "Al%", a prefix match; otherwise "%Al%" matches
        // anywhere. A % or _ inside the filter also acts as a LIKE wildcard.
        String pattern = (startsWith ? "" : "%") + filter + "%";
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE},
                Phone.DISPLAY_NAME + " LIKE ? OR " + Phone.NUMBER + " LIKE ?", new String[]{pattern, pattern},
                Phone.DISPLAY_NAME + " ASC");
        List<ContactDetails> contacts = new ArrayList<>();
        if (cursor == null) {
            // A null cursor gives an empty list, never null.
            return contacts;
        }
        while (cursor.moveToNext()) {
            ContactDetails contact = new ContactDetails();
            contact.setContactId(cursor.getLong(0));
            contact.setContactName(cursor.getString(1));
            contact.setPhoneNumber(cursor.getString(2));
            contact.setNumberType(cursor.getInt(3));
            // A contact with several numbers appears once per number, each carrying the same
            // contact id and photo uri.
            contact.setPhotoUri(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getContactId()));
            contacts.add(contact);
        }
        cursor.close();
        return contacts;
    }
}
