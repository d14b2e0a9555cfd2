package com.pa.calllog.tracker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.telephony.PhoneNumberUtils;

import com.pa.calllog.tracker.beans.CallLogEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DBManager class to insert/update/delete records in the db.
 */
public class DBManager {

	private final String DB_NAME = "log_tracker.sqlite";
	private final String TABLE_CALL_LOG_RECORDS = "call_log_records";
	private final String TABLE_HIDE_CONTACTS = "hide_contacts";
	/**
	 * This must point at the same file SQLiteOpenHelper opens for DB_NAME, or the existence check
	 * and the copy miss it.
	 */
	private static String DB_PATH = "/data/data/com.pa.calllog.tracker/databases/";
	private static DBManager dbManager;

	private SQLHelper dbHelper;

	/**
	 * Initializes db helper
	 * 
	 * @param context
	 *            Application context
	 */
	private DBManager(Context context) {
		dbHelper = new SQLHelper(context, DB_NAME, null, 2);
	}

	/**
	 * Returns object of DBManager
	 * 
	 * @param context
	 *            Application context
	 */
	public static DBManager getInstance(Context context) {
		// The first context passed in is kept. A new instance is built only when none exists or
		// its helper is null.
		if (DBManager.dbManager == null || DBManager.dbManager.getDBHelper() == null) {
			DBManager.dbManager = new DBManager(context);
		}
		return DBManager.dbManager;
	}

	protected SQLHelper getDBHelper() {
		return dbHelper;
	}

	/*************************************************************
	 * This part contains methods for CRUD operations for call log table
	 ****************************/

	/**
	 * Inserts call log entity into a table
	 * 
	 * @param logEntity
	 *            Call log bean object
	 */
	public void insertCallLog(CallLogEntity logEntity) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = generateContentValues(logEntity);
		db.insert(TABLE_CALL_LOG_RECORDS, null, cv);
		db.close();
	}

	/**
	 * Inserts list of entity as records into database
	 * 
	 * @param listCallLogs
	 *            List of call log bean object
	 */
	public void insertCallLogs(List<CallLogEntity> listCallLogs) {
		// No transaction is used. Rows inserted before a failure stay, and the failure itself is
		// ignored.
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues cv;
			for (CallLogEntity logEntity : listCallLogs) {
				cv = generateContentValues(logEntity);
				db.insert(TABLE_CALL_LOG_RECORDS, null, cv);
			}
			db.close();
		}
		catch (Exception ex) {

		}
	}

	/**
	 * Deletes the list of items entered
	 * 
	 * @param listLogEntity
	 *            List of call log bean object
	 */
	public void deleteCallLogs(List<CallLogEntity> listLogEntity) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// This runs one delete per entity, matching only on its id.
		for (CallLogEntity logEntity : listLogEntity) {
			db.delete(TABLE_CALL_LOG_RECORDS, "_id = ?", new String[] {
				logEntity.getId() + ""
			});
		}
		db.close();
	}

	/**
	 * Deletes the records based on call type
	 * 
	 * @param type
	 *            Call type whose records needs to deleted. Refer
	 *            {@link CallLogEntity.CALLTYPE}
	 */
	public void deleteCallsByType(String type) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(TABLE_CALL_LOG_RECORDS, "call_type = ?", new String[] {
			type
		});
		db.close();
	}

	/**
	 * Deletes record based on the id of the call
	 * 
	 * @param logID
	 *            Record ID to be deleted
	 */
	public void deleteCallsByID(long logID) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(TABLE_CALL_LOG_RECORDS, "_id = ?", new String[] {
			logID + ""
		});
		db.close();
	}

	/**
	 * Deletes all call log records
	 */
	public void deleteAll() {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		database.delete(TABLE_CALL_LOG_RECORDS, null, null);
		database.close();
	}

	/**
	 * Returns the highest call log id stored in the table
	 */
	public long getLastSyncedId() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// max(_id) on an empty table is NULL, which getInt reads as 0, so an empty table reports
		// 0. The value is read as int before being widened to long.
		int maxID = 0;
		Cursor c = db.rawQuery("SELECT max(_id) FROM " + TABLE_CALL_LOG_RECORDS, null);
		if (c != null && c.moveToFirst()) {
			maxID = c.getInt(0);
		}

		if (c != null) {
			c.close();
		}
		db.close();
		return maxID;
	}

	/**
	 * Returns list of records from call log table
	 * 
	 * @return List of call log bean object
	 */
	public List<CallLogEntity> getAllCalls() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.query(TABLE_CALL_LOG_RECORDS, null, null, null, null, null, "_id DESC");
		List<CallLogEntity> callList = new ArrayList<CallLogEntity>();
		while (c.moveToNext()) {
			callList.add(generateCallEntity(c));
		}

		if (c != null) {
			c.close();
		}
		db.close();
		return callList;
	}

	/**
	 * Return list of records from call log table based on the limit of records
	 * 
	 * @param stIndex
	 *            List start index
	 * @param maxCount
	 *            Maximum number of items to be return
	 * @return List of call log bean object
	 */
	public List<CallLogEntity> getAllCallsByLimit(int stIndex, int maxCount) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// SQLite reads "LIMIT a, b" as offset a, count b. With stIndex 20 and maxCount 10, this
		// returns the 21st to 30th rows by descending id.
		Cursor c = db.query(TABLE_CALL_LOG_RECORDS, null, null, null, null, null, "_id DESC LIMIT " + stIndex + ", " + maxCount);
		List<CallLogEntity> callList = new ArrayList<CallLogEntity>();
		while (c.moveToNext()) {
			callList.add(generateCallEntity(c));
		}

		if (c != null) {
			c.close();
		}
		db.close();
		return callList;
	}

	/**
	 * Return the list of call log entity based on the call type
	 * 
	 * @param calltype
	 *            Call type based on which records needs to be filtered
	 * @return List of CallLogEntity objects filtered based on calltype
	 */
	public List<CallLogEntity> getCallsByType(final CallLogEntity.CALLTYPE calltype) {
		String whereCond = "call_type = ?";
		String[] whereArgs = null;
		// The stored call_type codes are incoming 1, outgoing 2 and missed 3. Any other enum value
		// removes the filter and returns every row.
		if (calltype == CallLogEntity.CALLTYPE.CALL_INCOMING) {
			whereArgs = new String[] {
				"1"
			};
		}
		else if (calltype == CallLogEntity.CALLTYPE.CALL_MISSED) {
			whereArgs = new String[] {
				"3"
			};
		}
		else if (calltype == CallLogEntity.CALLTYPE.CALL_OUTGOING) {
			whereArgs = new String[] {
				"2"
			};
		}
		else {
			whereCond = null;
		}

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.query(TABLE_CALL_LOG_RECORDS, null, whereCond, whereArgs, null, null, "_ID DESC");

		List<CallLogEntity> callList = new ArrayList<CallLogEntity>();
		while (c.moveToNext()) {
			callList.add(generateCallEntity(c));
		}

		if (c != null) {
			c.close();
		}
		db.close();
		return callList;
	}

	/**
	 * Returns the list of calls for the particular number
	 * 
	 * @param number
	 *            Phone number entered
	 */
	public List<CallLogEntity> getCallListbyNumber(String number) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// The stored number may carry a different prefix, so LIKE only narrows rows by suffix, and
		// PhoneNumberUtils.compare decides the match. For example, "+15551234567" becomes the
		// pattern "%551234567". A number of three characters or fewer is used whole.
		String compNum = number;
		if (number.length() > 3) {
			compNum = number.substring(3);
		}

		Cursor c = db.rawQuery("SELECT * FROM " + TABLE_CALL_LOG_RECORDS + " WHERE number LIKE ? ORDER BY _id DESC", new String[] {
			"%" + compNum
		});
		List<CallLogEntity> callList = new ArrayList<CallLogEntity>();
		while (c.moveToNext()) {
			// Column 1 is "number", following the column order that generateCallEntity relies on.
			if (PhoneNumberUtils.compare(number, c.getString(1))) {
				callList.add(generateCallEntity(c));
			}
		}

		if (c != null) {
			c.close();
		}
		db.close();
		return callList;
	}

	/**
	 * Returns the list of search results based on search criteria entered. All entered
	 * conditions are combined to get the final results
	 * 
	 * @param startDate
	 *            Start date for search filter
	 * @param endDate
	 *            End date for search filter
	 * @param searchType
	 *            Search type to be searched
	 * @return Filtered list of CallLogEntity
	 */
	public List<CallLogEntity> getSearchResults(long startDate, long endDate, final int searchType) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// This condition holds for every stored id and lets each optional filter start with AND.
		String query = "SELECT * FROM " + TABLE_CALL_LOG_RECORDS + " WHERE _id != -1 ";
		// A value of zero or below disables a bound. Both bounds are exclusive.
		if (startDate > 0) {
			query += " AND call_start_time > " + startDate;
		}
		if (endDate > 0) {
			query += " AND call_start_time < " + endDate;
		}
		// searchType is compared with the raw stored call_type code, and 0 means any type.
		if (searchType != 0) {
			query += " AND call_type = " + searchType;
		}

		query += " ORDER BY _id DESC";
		Cursor c = db.rawQuery(query, null);

		List<CallLogEntity> callList = new ArrayList<CallLogEntity>();
		while (c.moveToNext()) {
			callList.add(generateCallEntity(c));
		}

		if (c != null) {
			c.close();
		}
		db.close();
		return callList;
	}

	/*************************************************************
	 * This part contains methods for CRUD operations for hide contacts table/feature
	 ****************************/

	/**
	 * Returns list of auto delete contacts
	 * 
	 * @return List of phone number entered
	 */
	public List<String> getAutoDeleteNumbers() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<String> listAutoDelete = new ArrayList<String>();

		Cursor c = db.query(TABLE_HIDE_CONTACTS, new String[] {
			"phone_number"
		}, null, null, null, null, null);
		while (c.moveToNext()) {
			listAutoDelete.add(c.getString(0));
		}

		if (c != null) {
			c.close();
		}
		db.close();
		return listAutoDelete;
	}

	/**
	 * Inserts a contact into the auto delete list
	 * 
	 * @param number
	 *            Phone number of contact
	 * @param type
	 *            Number type
	 * @param fullname
	 *            Full name of the contact
	 * @param hide_type
	 *            Type of hide call applicable for the number
	 * @return Error message as string or null if success
	 */
	public String addAutoDeleteNumber(final String number, int type, final String fullname, int hide_type) {
		String str = null;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("phone_number", number);
			// An empty or null name leaves the name column unset.
			if (fullname != null && fullname.length() > 0) {
				cv.put("name", fullname);
			}
			cv.put("number_type", type);
			cv.put("delete_type", hide_type);
			// insertOrThrow is used so that a UNIQUE conflict reaches the catch block and becomes
			// the message returned to the caller.
			db.insertOrThrow(TABLE_HIDE_CONTACTS, null, cv);
			db.close();

			return null;
		}
		catch (Exception e) {
			str = "Cannot add this number. Please check whether already added.";
		}
		return str;
	}

	/**
	 * Removes a contact from the auto delete list
	 * 
	 * @param number
	 *            Phone number of contact
	 */
	public void removeAutoDeleteNumber(String number) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(TABLE_HIDE_CONTACTS, "phone_number=?", new String[] {
			number
		});
		db.close();
	}

	/*************************************************************
	 * Utility methods for getting required information
	 ****************************/

	public int getCallCountAfterTime(long startTime) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// Only calls that started strictly after startTime, in epoch milliseconds, are counted.
		Cursor c = db.rawQuery("SELECT count(*) FROM " + TABLE_CALL_LOG_RECORDS + " WHERE call_start_time > " + startTime, null);

		int count = 0;
		if (c.moveToFirst()) {
			count = c.getInt(0);
		}
		c.close();
		return count;
	}

	/*************************************************************
	 * Utility methods for processing the data and generating the object
	 ****************************/

	/**
	 * Generates call log entity from the cursor object
	 * 
	 * @param c
	 *            Cursor object
	 * @return CallLogEntity object populated from the data from cursor
	 */
	private CallLogEntity generateCallEntity(Cursor c) {
		// The columns are read by position and must match the table's column order in the asset:
		// _id, number, call_type, ring_duration, call_duration, call_start_time,
		// call_connect_time, is_connected, call_end_time, cached_name, number_label, number_type,
		// in_new.
		CallLogEntity logEntity = new CallLogEntity();
		logEntity.setId(c.getInt(0));
		logEntity.setNumber(c.getString(1));
		logEntity.setType(c.getInt(2));
		logEntity.setRingDuration(c.getInt(3));
		logEntity.setCallDuration(c.getInt(4));
		// A missing time is read as 0, giving a Date at the epoch rather than null.
		logEntity.setCallStartTime(new Date(c.getLong(5)));
		logEntity.setCallConnectedTime(new Date(c.getLong(6)));
		// Booleans are stored as integers, and any non-zero value reads as true.
		logEntity.setConnected(c.getInt(7) == 0 ? false : true);
		logEntity.setCallEndTime(new Date(c.getLong(8)));
		logEntity.setCachedName(c.getString(9));
		logEntity.setNumberLabel(c.getString(10));
		logEntity.setNumberType(c.getString(11));
		logEntity.setNew(c.getInt(12) == 0 ? false : true);

		return logEntity;
	}

	/**
	 * Generates content values from call log bean object for saving in the database
	 * 
	 * @param logEntity
	 *            CallLogEntity object
	 * @return ContentValues object filled with bean information
	 */
	private ContentValues generateContentValues(CallLogEntity logEntity) {
		ContentValues cv = new ContentValues();
		// The source id is kept as the primary key. db.insert returns -1 instead of throwing when
		// that id already exists, so the row is skipped.
		cv.put("_id", logEntity.getId());
		cv.put("number", logEntity.getNumber());
		cv.put("call_type", logEntity.getType().getType());
		cv.put("ring_duration", logEntity.getRingDuration());
		cv.put("call_duration", logEntity.getCallDuration());
		cv.put("is_connected", logEntity.isConnected());

		// Null fields are left out so that their columns take the table defaults.
		if (logEntity.getCallStartTime() != null) {
			cv.put("call_start_time", logEntity.getCallStartTime().getTime());
		}
		if (logEntity.getCallConnectedTime() != null) {
			cv.put("call_connect_time", logEntity.getCallConnectedTime().getTime());
		}
		if (logEntity.getCallEndTime() != null) {
			cv.put("call_end_time", logEntity.getCallEndTime().getTime());
		}
		if (logEntity.getCachedName() != null) {
			cv.put("cached_name", logEntity.getCachedName());
		}
		if (logEntity.getNumberLabel() != null) {
			cv.put("number_label", logEntity.getNumberLabel());
		}
		if (logEntity.getNumberType() != null) {
			cv.put("number_type", logEntity.getNumberType());
		}

		cv.put("in_new", logEntity.isNew());

		if (logEntity.getIs_read() != null) {
			cv.put("is_read", logEntity.getIs_read());
		}
		return cv;
	}

	/**
	 * Database helper class for SQLite. Copies the bundled database from assets on first use
	 */
	private class SQLHelper extends SQLiteOpenHelper {

		Context c;

		public SQLHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
			this.c = context;

			// The helper only checks for the file at DB_PATH. The schema comes from the bundled
			// asset, not from onCreate.
			boolean dbExists = checkDatabase();

			// Opening the database first creates the databases directory and an empty file. The
			// asset is then copied over that file. An IOException is only printed, which leaves
			// the empty database in place.
			if (!dbExists) {
				try {
					SQLiteDatabase db_Read = getReadableDatabase();
					db_Read.close();
					copyDataBase(c);
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		@Override
		public void onCreate(SQLiteDatabase db) {

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// This runs when the stored version is below 2, the version passed in the DBManager
			// constructor. It assumes the asset has no hide_contacts table yet. Because
			// phone_number is UNIQUE, adding the same number twice fails.
			db.execSQL("CREATE TABLE " + TABLE_HIDE_CONTACTS + " (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , phone_number VARCHAR NOT NULL UNIQUE , name VARCHAR, "
					+ "number_type INTEGER, delete_type INTEGER)");
		}

		public boolean checkDatabase() {
			String myPath = DB_PATH + DB_NAME;
			File dbFile = new File(myPath);
			return dbFile.exists();
		}

		private void copyDataBase(Context context) throws IOException {
			InputStream myInput = context.getAssets().open(DB_NAME);
			String outFileName = DB_PATH + DB_NAME;
			OutputStream myOutput = new FileOutputStream(outFileName);
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			myOutput.flush();
			myOutput.close();
			myInput.close();
		}
	}
}
