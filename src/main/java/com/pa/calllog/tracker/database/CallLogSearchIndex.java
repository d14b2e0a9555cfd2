/*
 * Keeps a full-text search copy of the call log in a separate database named virtualdb, with each
 * record combined with contact details looked up through CallUtils. getInstance hands out one
 * shared instance, which holds a per-number contact cache for its lifetime. rebuildSearchIndex
 * fills the FTS3 table call_log_virtual in one transaction and can drop and recreate the table
 * first. The nested helper creates the same table on first open and recreates it empty on a
 * version change.
 */
package com.pa.calllog.tracker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.pa.calllog.tracker.model.CallLogItem;
import com.pa.calllog.tracker.model.ContactDetails;
import com.pa.calllog.tracker.util.CallUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CallLogSearchIndex {
   private static CallLogSearchIndex instance;
   private final Map<String, ContactDetails> contactCache = new HashMap();
   private Context context;
   private CallLogSearchIndex.VirtualDatabaseHelper database;

   private CallLogSearchIndex(Context context) {
      this.database = new CallLogSearchIndex.VirtualDatabaseHelper(context);
      this.context = context;
   }

   /**
    * Caches only contacts that are found, so a number with no contact is looked up again on every
    * call and returns null.
    */
   private ContactDetails getContact(String number) {
      ContactDetails contact;
      if (!this.contactCache.containsKey(number) && (contact = CallUtils.findContact(this.context, number)) != null) {
         this.contactCache.put(number, contact);
      }

      return this.contactCache.get(number);
   }

   /**
    * Creates the instance under the class lock so concurrent first calls share one object. Later
    * calls ignore their context and return the existing instance.
    */
   public static CallLogSearchIndex getInstance(Context context) {
      CallLogSearchIndex current;
      synchronized(CallLogSearchIndex.class) {
         if (instance == null || instance.database == null) {
            instance = new CallLogSearchIndex(context);
         }

         current = instance;
      }

      return current;
   }

   /**
    * Adds one search row per record. With recreateTable the table is replaced first, so old rows
    * go; without it rows are appended, so repeating a record stores it twice. An SQLiteException
    * leaves the transaction unsuccessful, rolling back every row from this call. The database is
    * closed in finally, so the next call reopens it.
    */
   public void rebuildSearchIndex(List<CallLogItem> records, boolean recreateTable) {
      SQLiteDatabase db = this.database.getWritableDatabase();

      try {
         db.beginTransaction();
         if (recreateTable) {
            db.execSQL("DROP TABLE IF EXISTS call_log_virtual");
            db.execSQL("CREATE VIRTUAL TABLE call_log_virtual USING FTS3 (_id INTEGER, LOG_NUMBER TEXT, NAME TEXT, DURATION INTEGER, CALL_TIME DATETIME, CONTACT_ID NUMERIC, PROFILE_PIC TEXT, NUMBER_TYPE TEXT, CALL_TYPE INTEGER)");
         }

         Iterator iterator = records.iterator();

         while(iterator.hasNext()) {
            CallLogItem record = (CallLogItem)iterator.next();
            ContentValues values = new ContentValues();
            String number = record.getNumber();
            values.put("_id", record.getId());
            values.put("LOG_NUMBER", number);
            values.put("DURATION", record.getDuration());
            // getStartDate must not be null. The time is stored in milliseconds.
            values.put("CALL_TIME", record.getStartDate().getTime());
            values.put("CALL_TYPE", record.getType().getCode());
            ContactDetails contact = this.getContact(number);
            // Without a contact, the NAME, CONTACT_ID, PROFILE_PIC and NUMBER_TYPE columns are
            // left unset.
            if (contact != null) {
               values.put("NAME", contact.getContactName());
               values.put("CONTACT_ID", contact.getContactId());
               values.put("PROFILE_PIC", contact.getPhotoUri().toString());
               values.put("NUMBER_TYPE", contact.getNumberTypeLabel());
            }

            db.insert("call_log_virtual", null, values);
         }

         db.setTransactionSuccessful();
      } catch (SQLiteException e) {
         ;
      } finally {
         db.endTransaction();
         db.close();
      }

   }

   public static class VirtualDatabaseHelper extends SQLiteOpenHelper {
      public VirtualDatabaseHelper(Context context) {
         super(context, "virtualdb", null, 3);
      }

      @Override
      public void onCreate(SQLiteDatabase db) {
         db.execSQL("CREATE VIRTUAL TABLE call_log_virtual USING FTS3 (_id INTEGER, LOG_NUMBER TEXT, NAME TEXT, DURATION INTEGER, CALL_TIME DATETIME, CONTACT_ID NUMERIC, PROFILE_PIC TEXT, NUMBER_TYPE TEXT, CALL_TYPE INTEGER)");
      }

      /**
       * A version change discards every indexed row, and the rows return only when
       * rebuildSearchIndex runs again.
       */
      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
         db.execSQL("DROP TABLE IF EXISTS call_log_virtual");
         db.execSQL("CREATE VIRTUAL TABLE call_log_virtual USING FTS3 (_id INTEGER, LOG_NUMBER TEXT, NAME TEXT, DURATION INTEGER, CALL_TIME DATETIME, CONTACT_ID NUMERIC, PROFILE_PIC TEXT, NUMBER_TYPE TEXT, CALL_TYPE INTEGER)");
      }
   }
}
