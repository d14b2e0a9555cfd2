/*
 * Keeps a searchable copy of call log entries in an SQLite FTS3 full-text table and queries it by
 * call type, time range and text. A single shared instance holds one open helper, which creates or
 * rebuilds the table, and a map that caches contact lookups per number. loadData fills the table
 * inside one transaction, and can drop and recreate the table first; each row is enriched with
 * contact details. filterLogs builds a WHERE clause from its arguments and returns a cursor
 * already on its first row, or null when nothing matches.
 */
package com.pa.calllog.tracker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.pa.calllog.tracker.beans.CallLogEntity;
import com.pa.calllog.tracker.beans.ContactsEntity;
import com.pa.calllog.tracker.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VirtualDBManager {

    private static VirtualDBManager dbManager = null;

    private VirtualDBOpenHelper dbOpenHelper;
    private Context mContext;
    /**
     * Contact details keyed by the raw number string; only numbers with a found contact are
     * stored, so numbers without a contact are looked up again on every load.
     */
    private final Map<String, ContactsEntity> mNumberDetailsMap = new HashMap<String, ContactsEntity>();

    private VirtualDBManager(Context context) {
        dbOpenHelper = new VirtualDBOpenHelper(context);
        mContext = context;
    }

    /**
     * Synchronized so concurrent callers get one instance; a new one is built only on the first
     * call or when the helper is missing, so later calls ignore their context argument.
     */
    public static synchronized VirtualDBManager getInstance(Context c) {
        if (dbManager == null || dbManager.dbOpenHelper == null) {
            dbManager = new VirtualDBManager(c);
        }

        return dbManager;
    }

    private static final String VIRTUAL_DB_NAME = "virtualdb";
    private static final String TABLE_LOGS = "call_log_virtual";
    /**
     * Raising this makes onUpgrade drop and recreate the table, so stored rows are discarded
     * rather than migrated.
     */
    private static final int VIRTUAL_DB_VERSION = 3;

    /**
     * Every column is full-text indexed, which lets filterLogs run MATCH prefix searches on
     * LOG_NUMBER and NAME.
     */
    private static final String QRY_CREATE = "CREATE VIRTUAL TABLE "
            + TABLE_LOGS + " USING FTS3 (_id INTEGER, LOG_NUMBER"
            + " TEXT, NAME TEXT, "
            + "DURATION INTEGER, "
            + "CALL_TIME DATETIME, CONTACT_ID NUMERIC, "
            + "PROFILE_PIC TEXT, "
            + "NUMBER_TYPE TEXT, "
            + "CALL_TYPE INTEGER)";

    private static final String QRY_DROP_TABLE = "DROP TABLE IF EXISTS "
            + TABLE_LOGS;

    public static class VirtualDBOpenHelper extends SQLiteOpenHelper {

        public VirtualDBOpenHelper(Context context) {
            super(context, VIRTUAL_DB_NAME, null, VIRTUAL_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(QRY_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL(QRY_DROP_TABLE);
            db.execSQL(QRY_CREATE);
        }
    }

    public void loadData(List<CallLogEntity> mLogList, boolean clear) {

        SQLiteDatabase mDB = dbOpenHelper.getWritableDatabase();

        try {
            mDB.beginTransaction();

            // The drop and recreate run inside the same transaction as the inserts, so they are
            // undone together if the transaction is not marked successful.
            if (clear) {
                mDB.execSQL(QRY_DROP_TABLE);
                mDB.execSQL(QRY_CREATE);
            }

            for (CallLogEntity mLogEntity : mLogList) {
                ContentValues mValues = new ContentValues();
                String number = mLogEntity.getNumber();
                mValues.put("_id", mLogEntity.getId());
                mValues.put("LOG_NUMBER", number);
                mValues.put("DURATION",
                        mLogEntity.getCallDuration());
                // CALL_TIME holds the long from getTime(), the same numeric scale that filterLogs
                // compares fromTime and toTime against.
                mValues.put("CALL_TIME", mLogEntity
                        .getCallStartTime().getTime());
                mValues.put("CALL_TYPE", mLogEntity.getType()
                        .getType());

                // When no contact is found, NAME, CONTACT_ID, PROFILE_PIC and NUMBER_TYPE are left
                // unset and stored as null.
                ContactsEntity mContactsEntity = getNumberDetails(number);

                if (mContactsEntity != null) {
                    mValues.put("NAME",
                            mContactsEntity.getName());
                    mValues.put("CONTACT_ID",
                            mContactsEntity.getContactID());

                    mValues.put("PROFILE_PIC",
                            mContactsEntity.getImageURI().toString());
                    mValues.put("NUMBER_TYPE",
                            mContactsEntity.getNumberType());
                }

                mDB.insert(TABLE_LOGS, null, mValues);
            }

            // Reached only after every insert; otherwise endTransaction rolls back all rows of
            // this call.
            mDB.setTransactionSuccessful();

        } catch (SQLiteException e) {

        } finally {
            mDB.endTransaction();
            mDB.close();
        }

    }

    public Cursor filterLogs(CallLogEntity.CALLTYPE mType, String strFilter, long fromTime,
            long toTime) {

        Cursor mFilterCursor = null;

        String mCallTypeQry = "";

        String[] mSelectionArgs = null;

        // Maps the enum to the numeric CALL_TYPE values written by loadData; any other type,
        // including null, adds no type condition.
        if (mType == CallLogEntity.CALLTYPE.CALL_INCOMING) {
            mCallTypeQry = "CALL_TYPE = 1";
        } else if (mType == CallLogEntity.CALLTYPE.CALL_MISSED) {
            mCallTypeQry = "CALL_TYPE = 3";
        } else if (mType == CallLogEntity.CALLTYPE.CALL_OUTGOING) {
            mCallTypeQry = "CALL_TYPE = 2";
        }

        // The range applies only when fromTime is positive, and both bounds are exclusive.
        // Example: missed calls with fromTime 1000 and toTime 5000 give "CALL_TYPE = 3 AND
        // CALL_TIME > 1000 AND CALL_TIME < 5000".
        if (fromTime > 0) {
            if (TextUtils.isEmpty(mCallTypeQry)) {
                mCallTypeQry += "CALL_TIME > " + fromTime
                        + " AND CALL_TIME < " + toTime;
            } else {
                mCallTypeQry += " AND CALL_TIME > "
                        + fromTime + " AND CALL_TIME"
                        + " < " + toTime;
            }
        }

        if (!TextUtils.isEmpty(strFilter)) {

            // The match expression is bound as an argument so quotes in the filter text stay literal
            String mFilterQry = TABLE_LOGS + " MATCH ?";
            // Prefix search on both columns: the filter "ann" becomes "LOG_NUMBER:ann* OR
            // NAME:ann*", which matches rows where a token in either column starts with ann.
            mSelectionArgs = new String[] { "LOG_NUMBER:" + strFilter
                    + "* OR NAME:" + strFilter + "*" };

            if (!TextUtils.isEmpty(mCallTypeQry)) {
                mFilterQry = " AND " + mFilterQry;
            }

            mCallTypeQry += mFilterQry;
        }

        String mSelectQry = "SELECT * FROM " + TABLE_LOGS;

        if (!TextUtils.isEmpty(mCallTypeQry)) {
            mSelectQry += " WHERE " + mCallTypeQry;
        }

        // Rows are ordered by descending _id, not by CALL_TIME.
        mSelectQry += " ORDER BY _id DESC";

        SQLiteDatabase mDB = dbOpenHelper.getReadableDatabase();

        mFilterCursor = mDB.rawQuery(mSelectQry, mSelectionArgs);

        if (mFilterCursor == null) {
            mFilterCursor = null;
        } else if (!mFilterCursor.moveToFirst()) {
            mFilterCursor.close();
            mFilterCursor = null;
        }

        return mFilterCursor;
    }

    public void deleteCallsByID(long id) {
        SQLiteDatabase mDB = dbOpenHelper.getWritableDatabase();
        String mDeleteQry = "DELETE FROM " + TABLE_LOGS + " WHERE _id = " + id;
        mDB.execSQL(mDeleteQry);
        mDB.close();
    }

    public void deleteAll() {
        SQLiteDatabase mDB = dbOpenHelper.getWritableDatabase();
        // Removes every row but keeps the table, unlike the clear path in loadData, which drops
        // and recreates it.
        mDB.delete(TABLE_LOGS, null, null);
        mDB.close();
    }

    private ContactsEntity getNumberDetails(String mNumber) {
        ContactsEntity mContactsEntity = null;

        // A cached number skips the lookup; an uncached number whose lookup finds nothing falls
        // through to the map read, which returns null.
        if (!mNumberDetailsMap.containsKey(mNumber)) {
            mContactsEntity = Utils.lookupContactDetails(mContext, mNumber);

            if (mContactsEntity != null) {
                mNumberDetailsMap.put(mNumber, mContactsEntity);
                return mContactsEntity;
            }

        }

        mContactsEntity = mNumberDetailsMap.get(mNumber);

        return mContactsEntity;
    }
}
