/*
 * Stores and queries a call log kept in a bundled SQLite file: a table of call records, a table of
 * contact details matched to records by number, a table of hidden numbers and a one-row retention
 * policy. The inner helper copies the database from the app assets on first use and adds tables
 * that older versions lack. Every public method then opens the database through that helper.
 * Records go in through toContentValues and come back through cursorToCallRecord, which reads
 * columns by position, so each query feeding it selects all columns of call_log_records. Most
 * record listings come newest first by call_start_time, and number lookups match on a trailing
 * part of the number.
 */
package com.pa.calllog.tracker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.pa.calllog.tracker.CHMApp;
import com.pa.calllog.tracker.model.CallLogItem;
import com.pa.calllog.tracker.model.CallLogItem.CallType;
import com.pa.calllog.tracker.model.ContactDetails;
import com.pa.calllog.tracker.model.RetentionSettings;
import com.pa.calllog.tracker.model.RetentionSettings.RetentionPolicy;
import com.pa.calllog.tracker.model.RetentionSettings.RetentionUnit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class CallLogDatabase {
   /**
    * Directory of the database file. The helper constructor replaces this default with the parent
    * of the platform's database path before it is read, and being static the value is shared by
    * every instance.
    */
   private static String DB_PATH = "/data/data/com.pa.calllog.tracker/databases/";
   private final String CALL_LOG_TABLE = "call_log_records";
   private final String HIDE_CONTACTS_TABLE = "hide_contacts";
   private final String CONTACT_DETAILS_TABLE = "contact_details";
   private final String RETENTION_POLICY_TABLE = "retention_policy";
   private final String DATABASE_NAME = "log_tracker.sqlite";
   private final String CREATE_CONTACT_DETAILS = "CREATE TABLE contact_details (LOG_NUMBER TEXT PRIMARY KEY NOT NULL UNIQUE, NAME TEXT, CONTACT_ID NUMERIC, PROFILE_PIC TEXT, NUMBER_TYPE TEXT)";
   private CallLogDatabase.DatabaseHelper helper;

   public CallLogDatabase(CHMApp app) {
      super();
      // Version 4 is the schema version handed to SQLiteOpenHelper. onUpgrade adds tables only for
      // files stored below version 3, so a file at version 3 moves to 4 unchanged.
      this.helper = new DatabaseHelper(app, "log_tracker.sqlite", null, 4);
   }

   /**
    * The time, name, label, type and read columns are put only when set, so a null value leaves
    * that column out of the insert instead of writing it.
    */
   private ContentValues toContentValues(CallLogItem record) {
      ContentValues values = new ContentValues();
      values.put("_id", Long.valueOf(record.getId()));
      values.put("number", record.getNumber());
      values.put("call_type", Integer.valueOf(record.getType().getCode()));
      values.put("ring_duration", Integer.valueOf(record.getRingDuration()));
      values.put("call_duration", Long.valueOf(record.getDuration()));
      // Stored as an integer, which cursorToCallRecord turns back into a boolean by comparing it
      // with 0.
      values.put("is_connected", Boolean.valueOf(record.isConnected()));
      if (record.getStartDate() != null) {
         values.put("call_start_time", Long.valueOf(record.getStartDate().getTime()));
      }

      if (record.getConnectDate() != null) {
         values.put("call_connect_time", Long.valueOf(record.getConnectDate().getTime()));
      }

      if (record.getEndDate() != null) {
         values.put("call_end_time", Long.valueOf(record.getEndDate().getTime()));
      }

      if (record.getCachedName() != null) {
         values.put("cached_name", record.getCachedName());
      }

      if (record.getNumberLabel() != null) {
         values.put("number_label", record.getNumberLabel());
      }

      if (record.getNumberType() != null) {
         values.put("number_type", record.getNumberType());
      }

      values.put("in_new", Boolean.valueOf(record.isNew()));
      if (record.getRead() != null) {
         values.put("is_read", record.getRead());
      }

      return values;
   }

   /**
    * Reads positions 0 to 12 in this order: id, number, type code, ring duration, duration, start
    * time, connect time, connected flag, end time, cached name, label, number type and new flag. A
    * cursor whose columns come in another order fills the wrong fields. Any nonzero connected or
    * new value reads as true, and the three times always become Date objects.
    */
   private CallLogItem cursorToCallRecord(Cursor cursor) {
      CallLogItem record = new CallLogItem();
      record.setId(cursor.getInt(0));
      record.setNumber(cursor.getString(1));
      record.setTypeCode(cursor.getInt(2));
      record.setRingDuration(cursor.getInt(3));
      record.setDuration(cursor.getInt(4));
      record.setStartDate(new Date(cursor.getLong(5)));
      record.setConnectDate(new Date(cursor.getLong(6)));
      boolean flag = true;
      if (cursor.getInt(7) == 0) {
         flag = false;
      }

      record.setConnected(flag);
      record.setEndDate(new Date(cursor.getLong(8)));
      record.setCachedName(cursor.getString(9));
      record.setNumberLabel(cursor.getString(10));
      record.setNumberType(cursor.getString(11));
      flag = true;
      if (cursor.getInt(12) == 0) {
         flag = false;
      }

      record.setNew(flag);
      return record;
   }

   /**
    * Writes contacts into contact_details inside one transaction and returns the list size. It
    * returns 0 when an SQLiteException aborts the loop, and then endTransaction rolls back every
    * insert made so far. A row that insert rejects, such as a repeated LOG_NUMBER, yields -1
    * instead of throwing, so it still counts in the returned size.
    */
   public int replaceContacts(List<ContactDetails> contacts, boolean recreateTable) {
      SQLiteDatabase database = this.helper.getWritableDatabase();
      if (recreateTable) {
         try {
            // With recreateTable the old rows are discarded. The error from dropping a table that
            // does not exist is ignored so creation can go on.
            database.execSQL("DROP TABLE contact_details");
         } catch (Exception e) {
            ;
         }

         // Runs outside the transaction below, so the new empty table remains even if the inserts
         // fail.
         database.execSQL("CREATE TABLE contact_details (LOG_NUMBER TEXT PRIMARY KEY NOT NULL UNIQUE, NAME TEXT, CONTACT_ID NUMERIC, PROFILE_PIC TEXT, NUMBER_TYPE TEXT)");
      }

      try {
         database.beginTransaction();

         for(Iterator iterator = contacts.iterator(); iterator.hasNext(); ) {
            ContactDetails contact = (ContactDetails)iterator.next();
            ContentValues values = new ContentValues();
            values.put("LOG_NUMBER", contact.getPhoneNumber());
            values.put("NAME", contact.getContactName());
            values.put("CONTACT_ID", contact.getContactId());
            values.put("PROFILE_PIC", contact.getPhotoUri().toString());
            values.put("NUMBER_TYPE", contact.getNumberTypeLabel());
            database.insert("contact_details", null, values);
         }

         database.setTransactionSuccessful();
      } catch (SQLiteException e) {
         return 0;
      } finally {
         database.endTransaction();
      }

      return contacts.size();
   }

   /**
    * Builds the call list query and attaches each record's contact through a left join, so records
    * without a contact still appear, with null contact columns. Returns the cursor already moved
    * to its first row, or null when there are no rows. The caller then owns the cursor and must
    * close it.
    */
   public Cursor queryCallLogCursor(CallType callType, String search, long startTime, long endTime) {
      String where;
      String separator;
      if (callType == CallType.CALL_INCOMING) {
         where = "call_type = 1";
      } else if (callType == CallType.CALL_MISSED) {
         where = "call_type = 3";
      } else if (callType == CallType.CALL_OUTGOING) {
         where = "call_type = 2";
      } else {
         where = "";
      }

      String timeWhere = where;
      // The time range applies only when startTime is above 0, and endTime is then used as given,
      // as an exclusive upper bound.
      if (startTime > 0L) {
         if (TextUtils.isEmpty(where)) {
            separator = "";
         } else {
            separator = " AND ";
         }

         StringBuilder timeBuilder = new StringBuilder();
         timeBuilder.append(where);
         timeBuilder.append(separator);
         timeBuilder.append("call_start_time > ");
         timeBuilder.append(startTime);
         timeBuilder.append(" AND ");
         timeBuilder.append("call_start_time");
         timeBuilder.append(" < ");
         timeBuilder.append(endTime);
         timeWhere = timeBuilder.toString();
      }

      where = timeWhere;
      String[] selectionArgs = null;
      // For CALL_MISSED, times 1000 and 2000 and search "55", the clause becomes call_type = 3 AND
      // call_start_time > 1000 AND call_start_time < 2000 AND ( number LIKE '%' || ? || '%' OR
      // T.NAME LIKE '%' || ? || '%'). Both placeholders are bound to "55", so the text matches
      // anywhere in the number or the contact name.
      if (!TextUtils.isEmpty(search)) {
         StringBuilder searchBuilder = new StringBuilder();
         searchBuilder.append(" number LIKE '%' || ? || '%' OR T.");
         searchBuilder.append("NAME");
         searchBuilder.append(" LIKE '%' || ? || '%'");
         String searchWhere = searchBuilder.toString();
         selectionArgs = new String[]{search, search};
         // The parentheses keep the OR inside the AND chain. With no other clause, the search
         // stands alone after WHERE.
         if (!TextUtils.isEmpty(timeWhere)) {
            StringBuilder groupBuilder = new StringBuilder();
            groupBuilder.append(" AND (");
            groupBuilder.append(searchWhere);
            groupBuilder.append(") ");
            searchWhere = groupBuilder.toString();
         }

         StringBuilder whereBuilder = new StringBuilder();
         whereBuilder.append(timeWhere);
         whereBuilder.append(searchWhere);
         where = whereBuilder.toString();
      }

      String select = "SELECT _id, number, call_type, call_duration,call_start_time, NAME, CONTACT_ID, PROFILE_PIC, T.NUMBER_TYPE as NUMBER_TYPE FROM call_log_records c LEFT OUTER JOIN contact_details T ON c.number = T.LOG_NUMBER";
      if (!TextUtils.isEmpty(where)) {
         StringBuilder selectBuilder = new StringBuilder();
         selectBuilder.append("SELECT _id, number, call_type, call_duration,call_start_time, NAME, CONTACT_ID, PROFILE_PIC, T.NUMBER_TYPE as NUMBER_TYPE FROM call_log_records c LEFT OUTER JOIN contact_details T ON c.number = T.LOG_NUMBER WHERE ");
         selectBuilder.append(where);
         select = selectBuilder.toString();
      }

      StringBuilder queryBuilder = new StringBuilder();
      queryBuilder.append(select);
      queryBuilder.append(" ORDER BY c.call_start_time DESC");
      Cursor cursor = this.helper.getReadableDatabase().rawQuery(queryBuilder.toString(), selectionArgs);
      // An empty cursor is closed here, because the null return already tells the caller there is
      // nothing to show.
      if (cursor == null) {
         return null;
      } else if (cursor.moveToFirst()) {
         return cursor;
      } else {
         cursor.close();
         return null;
      }
   }

   /**
    * Returns null on success and a user-facing message on any failure. insertOrThrow makes
    * constraint errors throw, such as the UNIQUE phone_number in hide_contacts, so adding a number
    * twice returns the message. A null or empty name leaves the name column unset.
    */
   public String addHiddenContact(String number, int numberType, String name, int deleteType) {
      try {
         SQLiteDatabase database = this.helper.getWritableDatabase();
         ContentValues values = new ContentValues();
         values.put("phone_number", number);
         if (name != null && name.length() > 0) {
            values.put("name", name);
         }

         values.put("number_type", Integer.valueOf(numberType));
         values.put("delete_type", Integer.valueOf(deleteType));
         database.insertOrThrow("hide_contacts", null, values);
         return null;
      } catch (Exception e) {
         return "Cannot add this number. Please check whether already added.";
      }
   }

   /**
    * Returns one page of records newest first. Offset 20 and count 10 give LIMIT 20, 10, which is
    * the 21st to 30th latest records. An offset past the end gives an empty list.
    */
   public List<CallLogItem> getCallRecordsPage(int offset, int count) {
      SQLiteDatabase database = this.helper.getReadableDatabase();
      StringBuilder orderBuilder = new StringBuilder();
      orderBuilder.append("call_start_time DESC LIMIT ");
      orderBuilder.append(offset);
      orderBuilder.append(", ");
      orderBuilder.append(count);
      Cursor cursor = database.query("call_log_records", null, null, null, null, null, orderBuilder.toString());

      ArrayList records;
      for(records = new ArrayList(); cursor.moveToNext(); records.add(this.cursorToCallRecord(cursor))) {
         ;
      }

      if (cursor != null) {
         cursor.close();
      }

      return records;
   }

   /**
    * Filters by start after startTime, start before endTime, call type code and trailing number in
    * any mix. Each time filter is skipped when its bound is not above 0, and the type filter is
    * skipped when callType is 0. The _id != -1 clause lets every later filter begin with AND.
    */
   public List<CallLogItem> searchCallRecords(long startTime, long endTime, int callType, String number) {
      SQLiteDatabase database = this.helper.getReadableDatabase();
      String query = "SELECT * FROM call_log_records WHERE _id != -1 ";
      if (startTime > 0L) {
         query = "SELECT * FROM call_log_records WHERE _id != -1  AND call_start_time > " + startTime;
      }

      if (endTime > 0L) {
         StringBuilder endBuilder = new StringBuilder();
         endBuilder.append(query);
         endBuilder.append(" AND call_start_time < ");
         endBuilder.append(endTime);
         query = endBuilder.toString();
      }

      if (callType != 0) {
         StringBuilder typeBuilder = new StringBuilder();
         typeBuilder.append(query);
         typeBuilder.append(" AND call_type = ");
         typeBuilder.append(callType);
         query = typeBuilder.toString();
      }

      String[] selectionArgs = null;
      // The first three characters are dropped, and the rest must end the stored number:
      // "+911234567890" matches numbers ending in "1234567890". Numbers of three characters or
      // fewer are used whole. Unlike getCallRecordsByNumber, no PhoneNumberUtils check follows, so
      // every suffix match is returned.
      if (!TextUtils.isEmpty(number)) {
         String suffix = number;
         if (number.length() > 3) {
            suffix = number.substring(3);
         }

         StringBuilder numberBuilder = new StringBuilder();
         numberBuilder.append(query);
         numberBuilder.append(" AND number LIKE '%' || ?");
         query = numberBuilder.toString();
         selectionArgs = new String[]{suffix};
      }

      StringBuilder orderBuilder = new StringBuilder();
      orderBuilder.append(query);
      orderBuilder.append(" ORDER BY call_start_time DESC");
      query = orderBuilder.toString();
      Cursor cursor = database.rawQuery(query, selectionArgs);

      ArrayList records;
      for(records = new ArrayList(); cursor.moveToNext(); records.add(this.cursorToCallRecord(cursor))) {
         ;
      }

      if (cursor != null) {
         cursor.close();
      }

      return records;
   }

   /**
    * Finds records in two stages. SQL keeps rows whose number ends with the input minus its first
    * three characters. PhoneNumberUtils.compare, reading the number at column 1, then keeps only
    * the rows the platform treats as the same number. number must not be null.
    */
   public List<CallLogItem> getCallRecordsByNumber(String number) {
      SQLiteDatabase database = this.helper.getReadableDatabase();
      String suffix;
      if (number.length() > 3) {
         suffix = number.substring(3);
      } else {
         suffix = number;
      }

      Cursor cursor = database.rawQuery("SELECT * FROM call_log_records WHERE number LIKE '%' || ? ORDER BY call_start_time DESC", new String[]{suffix});

      ArrayList records = new ArrayList();
      while (cursor.moveToNext()) {
         if (PhoneNumberUtils.compare(number, cursor.getString(1))) {
            records.add(this.cursorToCallRecord(cursor));
         }
      }

      if (cursor != null) {
         cursor.close();
      }

      return records;
   }

   /**
    * Uses the same two-stage number match as getCallRecordsByNumber, restricted by type code: 1
    * for incoming, 3 for missed and 2 for outgoing, the same codes queryCallLogCursor uses.
    */
   public List<CallLogItem> getCallRecordsByNumberAndType(String number, CallType callType) {
      SQLiteDatabase database = this.helper.getReadableDatabase();
      StringBuilder builder;
      if (callType == CallType.CALL_INCOMING) {
         builder = new StringBuilder();
         builder.append("call_type = ");
         builder.append("1");
      } else if (callType == CallType.CALL_MISSED) {
         builder = new StringBuilder();
         builder.append("call_type = ");
         builder.append("3");
      } else if (callType == CallType.CALL_OUTGOING) {
         builder = new StringBuilder();
         builder.append("call_type = ");
         builder.append("2");
      } else {
         // Any call type matches.
         builder = new StringBuilder();
         // LIKE '%' matches every non-null call_type, so the query keeps its WHERE ... AND shape
         // while the type is unrestricted.
         builder.append("call_type LIKE ");
         builder.append("'%'");
      }

      String typeWhere = builder.toString();
      String suffix;
      if (number.length() > 3) {
         suffix = number.substring(3);
      } else {
         suffix = number;
      }

      builder = new StringBuilder();
      builder.append("SELECT * FROM call_log_records WHERE ");
      builder.append(typeWhere);
      builder.append(" AND number LIKE '%' || ?");
      builder.append(" ORDER BY call_start_time DESC");
      Cursor cursor = database.rawQuery(builder.toString(), new String[]{suffix});

      ArrayList records = new ArrayList();
      while (cursor.moveToNext()) {
         if (PhoneNumberUtils.compare(number, cursor.getString(1))) {
            records.add(this.cursorToCallRecord(cursor));
         }
      }

      if (cursor != null) {
         cursor.close();
      }

      return records;
   }

   /**
    * Clears call_log_records only; the contact, hidden number and retention tables are untouched.
    */
   public void deleteAllCallRecords() {
      this.helper.getWritableDatabase().delete("call_log_records", null, null);
   }

   /**
    * Keeps the keepCount records with the latest start times and deletes the rest. With keepCount
    * 100 and 130 rows, the 30 oldest are removed. The count is bound as text to the LIMIT
    * placeholder.
    */
   public void deleteOldCallRecordsKeepLatest(int keepCount) {
      SQLiteDatabase database = this.helper.getWritableDatabase();
      StringBuilder builder = new StringBuilder();
      builder.append("");
      builder.append(keepCount);
      database.delete("call_log_records", "_id NOT IN (SELECT _id from call_log_records ORDER BY call_start_time DESC LIMIT ? )", new String[]{builder.toString()});
   }

   /**
    * An id that matches no row deletes nothing.
    */
   public void deleteCallRecord(long id) {
      SQLiteDatabase database = this.helper.getWritableDatabase();
      StringBuilder builder = new StringBuilder();
      builder.append("");
      builder.append(id);
      database.delete("call_log_records", "_id = ?", new String[]{builder.toString()});
   }

   /**
    * The delete runs first so the table holds one row, which is the row getRetentionPolicy reads.
    * KEEP_FOREVER is stored as status 0 and any other policy as 1. DAYS is stored as
    * retention_type 0 and any other unit as 1.
    */
   public void saveRetentionPolicy(RetentionSettings settings) {
      SQLiteDatabase database = this.helper.getWritableDatabase();
      database.delete("retention_policy", null, null);
      ContentValues values = new ContentValues();
      int flag;
      if (settings.getPolicy() == RetentionPolicy.KEEP_FOREVER) {
         flag = 0;
      } else {
         flag = 1;
      }

      values.put("status", Integer.valueOf(flag));
      if (settings.getUnit() == RetentionUnit.DAYS) {
         flag = 0;
      } else {
         flag = 1;
      }

      values.put("retention_type", Integer.valueOf(flag));
      values.put("period", Integer.valueOf(settings.getValue()));
      database.insert("retention_policy", null, values);
   }

   /**
    * Inserts each record without a transaction, then passes the whole list to the app's call
    * records listener. insert returns -1 on a rejected row instead of throwing, so a failed row
    * neither stops the loop nor is dropped from the list the listener receives.
    */
   public void insertCallRecords(List<CallLogItem> records) {
      try {
         SQLiteDatabase database = this.helper.getWritableDatabase();
         Iterator iterator = records.iterator();

         while(iterator.hasNext()) {
            CallLogItem record = (CallLogItem)iterator.next();
            database.insert("call_log_records", null, this.toContentValues(record));
         }

         CHMApp.getInstance().getAppComponent().getCallRecordsListener().onCallRecordsInserted(records);
      } catch (Exception e) {
         // Failures while storing records are ignored.
      }
   }

   /**
    * Returns the highest _id read with getInt, or 0 when no row can be read.
    */
   public long getMaxCallRecordId() {
      SQLiteDatabase database = this.helper.getWritableDatabase();
      long maxId = 0L;
      Cursor cursor = database.rawQuery("SELECT max(_id) FROM call_log_records", null);
      if (cursor != null && cursor.moveToFirst()) {
         maxId = cursor.getInt(0);
      }

      if (cursor != null) {
         cursor.close();
      }

      return maxId;
   }

   /**
    * Returns the record with this id, or null when none exists. The cursor is closed on both
    * paths.
    */
   public CallLogItem getCallRecord(long id) {
      SQLiteDatabase database = this.helper.getReadableDatabase();
      StringBuilder builder = new StringBuilder();
      builder.append("");
      builder.append(id);
      Cursor cursor = database.query("call_log_records", null, "_id = ?", new String[]{builder.toString()}, null, null, null);
      CallLogItem record;
      if (cursor != null && cursor.moveToFirst()) {
         record = this.cursorToCallRecord(cursor);
      } else {
         record = null;
      }

      if (cursor != null) {
         cursor.close();
      }

      return record;
   }

   /**
    * The DISTINCT query lists each number once, in whatever order SQLite returns.
    */
   public List<String> getDistinctNumbers() {
      ArrayList numbers = new ArrayList();
      SQLiteDatabase database = this.helper.getReadableDatabase();
      String[] columns = new String[]{"number"};
      Cursor cursor = database.query(true, "call_log_records", columns, null, null, null, null, null, null);
      if (cursor != null) {
         for(; cursor.moveToNext(); numbers.add(cursor.getString(0))) {
            ;
         }

         cursor.close();
      }

      return numbers;
   }

   /**
    * Returns the phone_number values exactly as stored by addHiddenContact, in no set order.
    */
   public List<String> getHiddenContactNumbers() {
      SQLiteDatabase database = this.helper.getReadableDatabase();
      ArrayList numbers = new ArrayList();
      String[] columns = new String[]{"phone_number"};
      Cursor cursor = database.query("hide_contacts", columns, null, null, null, null, null);

      while(cursor.moveToNext()) {
         numbers.add(cursor.getString(0));
      }

      if (cursor != null) {
         cursor.close();
      }

      return numbers;
   }

   /**
    * count(CONTACT_ID) skips rows whose CONTACT_ID is null, so the result is the number of stored
    * contacts that have an id. Any exception, such as a missing contact_details table, yields 0.
    */
   public int getContactCount() {
      SQLiteDatabase database = this.helper.getReadableDatabase();
      String[] columns = new String[]{"count(CONTACT_ID)"};

      try {
         Cursor cursor = database.query("contact_details", columns, null, null, null, null, null);
         cursor.moveToFirst();
         int count = cursor.getInt(0);
         cursor.close();
         return count;
      } catch (Exception e) {
         return 0;
      }
   }

   /**
    * Deletes one id at a time with no transaction, so a failure partway leaves the earlier deletes
    * in place.
    */
   public void deleteCallRecords(List<CallLogItem> records) {
      SQLiteDatabase database = this.helper.getWritableDatabase();
      Iterator iterator = records.iterator();

      while(iterator.hasNext()) {
         CallLogItem record = (CallLogItem)iterator.next();
         StringBuilder builder = new StringBuilder();
         builder.append("");
         builder.append(record.getId());
         database.delete("call_log_records", "_id = ?", new String[]{builder.toString()});
      }

   }

   /**
    * Counts records whose start time is strictly after time. Times are in milliseconds, as written
    * by toContentValues.
    */
   public int countCallRecordsAfter(long time) {
      SQLiteDatabase database = this.helper.getReadableDatabase();
      StringBuilder builder = new StringBuilder();
      builder.append("SELECT count(*) FROM call_log_records WHERE call_start_time > ");
      builder.append(time);
      Cursor cursor = database.rawQuery(builder.toString(), null);
      int count;
      if (cursor.moveToFirst()) {
         count = cursor.getInt(0);
      } else {
         count = 0;
      }

      cursor.close();
      return count;
   }

   /**
    * Returns the record with the earliest start time, or null when the table is empty.
    */
   public CallLogItem getOldestCallRecord() {
      SQLiteDatabase database = this.helper.getReadableDatabase();
      Cursor cursor = database.rawQuery("SELECT * FROM call_log_records ORDER BY call_start_time ASC LIMIT 1", null);
      CallLogItem record;
      if (cursor != null && cursor.moveToFirst()) {
         record = this.cursorToCallRecord(cursor);
         cursor.close();
      } else {
         if (cursor != null) {
            cursor.close();
         }
         record = null;
      }

      return record;
   }

   /**
    * Loads every record into memory at once, newest first.
    */
   public List<CallLogItem> getAllCallRecords() {
      Cursor cursor = this.helper.getReadableDatabase().query("call_log_records", null, null, null, null, null, "call_start_time DESC");

      ArrayList records;
      for(records = new ArrayList(); cursor.moveToNext(); records.add(this.cursorToCallRecord(cursor))) {
         ;
      }

      if (cursor != null) {
         cursor.close();
      }

      return records;
   }

   /**
    * Deletes records whose start time is strictly before time; a record starting exactly at time
    * is kept.
    */
   public void deleteCallRecordsBefore(long time) {
      SQLiteDatabase database = this.helper.getWritableDatabase();
      StringBuilder builder = new StringBuilder();
      builder.append("");
      builder.append(time);
      database.delete("call_log_records", "call_start_time < ?", new String[]{builder.toString()});
   }

   /**
    * Starts from a new RetentionSettings and overwrites its policy, value and unit from the first
    * row when one exists. With no row, or on any exception, the untouched defaults are returned.
    * Decoding mirrors saveRetentionPolicy: status 0 means KEEP_FOREVER, otherwise DELETE_OLD, and
    * retention_type 0 means DAYS, otherwise LOGS.
    */
   public RetentionSettings getRetentionPolicy() {
      SQLiteDatabase database = this.helper.getReadableDatabase();
      RetentionSettings settings = new RetentionSettings();

      Cursor cursor = null;
      RetentionSettings result;
      try {
         cursor = database.query("retention_policy", null, null, null, null, null, null);
         if (cursor != null && cursor.moveToFirst()) {
            settings.setPolicy(cursor.getInt(cursor.getColumnIndex("status")) == 0 ? RetentionPolicy.KEEP_FOREVER : RetentionPolicy.DELETE_OLD);
            settings.setValue(cursor.getInt(cursor.getColumnIndex("period")));
            settings.setUnit(cursor.getInt(cursor.getColumnIndex("retention_type")) == 0 ? RetentionUnit.DAYS : RetentionUnit.LOGS);
         }
         if (cursor != null) {
            cursor.close();
         }

         result = settings;
      } catch (Exception e) {
         if (cursor != null) {
            cursor.close();
         }
         result = settings;
         return result;
      }

      return result;
   }

   /**
    * Matches the number exactly, so it must be passed in the same form that was given to
    * addHiddenContact.
    */
   public void removeHiddenContact(String number) {
      this.helper.getWritableDatabase().delete("hide_contacts", "phone_number=?", new String[]{number});
   }

   /**
    * Opens log_tracker.sqlite and, on first use, fills it from the copy bundled in the app assets
    * rather than building tables in code.
    */
   private class DatabaseHelper extends SQLiteOpenHelper {
      Context context;

      public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
         super(context, name, factory, version);
         this.context = context;
         // Points DB_PATH at the real database directory before databaseExists and the copy use
         // it.
         CallLogDatabase.DB_PATH = context.getDatabasePath(name).getParent() + "/";
         // When the file is missing, opening and closing the database first creates the file and
         // its directory, which gives the asset copy a place to write. An IOException from the
         // copy is only printed, and the file is left without the bundled tables.
         if (!this.databaseExists()) {
            try {
               this.getReadableDatabase().close();
               // The copied file keeps the version stored in it, and SQLiteOpenHelper compares
               // that version with 4 the next time the database opens.
               this.copyDatabaseFromAssets(this.context);
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

      }

      /**
       * Copies the asset byte for byte in 1024-byte chunks until read returns -1 at end of stream.
       * The streams are closed only on that normal path.
       */
      private void copyDatabaseFromAssets(Context context) throws IOException {
         InputStream input = context.getAssets().open("log_tracker.sqlite");
         StringBuilder pathBuilder = new StringBuilder();
         pathBuilder.append(CallLogDatabase.DB_PATH);
         pathBuilder.append("log_tracker.sqlite");
         OutputStream output = new FileOutputStream(pathBuilder.toString());
         byte[] buffer = new byte[1024];

         while(true) {
            int read = input.read(buffer);
            if (read <= 0) {
               output.flush();
               output.close();
               input.close();
               return;
            }

            output.write(buffer, 0, read);
         }
      }

      /**
       * Checks only that the file exists, not what it contains.
       */
      public boolean databaseExists() {
         StringBuilder pathBuilder = new StringBuilder();
         pathBuilder.append(CallLogDatabase.DB_PATH);
         pathBuilder.append("log_tracker.sqlite");
         return (new File(pathBuilder.toString())).exists();
      }

      @Override
      public void onCreate(SQLiteDatabase database) {
         // The schema comes from the database bundled in the assets.
      }

      @Override
      public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
         // Each step runs for every version below its threshold. A version 1 file gets
         // hide_contacts, contact_details and retention_policy in that order, and a version 2 file
         // gets only retention_policy.
         if (oldVersion < 2) {
            StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE ");
            builder.append("hide_contacts");
            builder.append(" (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , phone_number VARCHAR NOT NULL UNIQUE , name VARCHAR, number_type INTEGER, delete_type INTEGER)");
            database.execSQL(builder.toString());
            database.execSQL("CREATE TABLE contact_details (LOG_NUMBER TEXT PRIMARY KEY NOT NULL UNIQUE, NAME TEXT, CONTACT_ID NUMERIC, PROFILE_PIC TEXT, NUMBER_TYPE TEXT)");
         }

         if (oldVersion < 3) {
            database.execSQL("CREATE TABLE retention_policy (status INTEGER, retention_type INTEGER, period INTEGER)");
         }

      }
   }
}
