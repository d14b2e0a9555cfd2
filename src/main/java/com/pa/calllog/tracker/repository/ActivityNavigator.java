/*
 * Keeps the app's call table in step with the phone's call log, using the phone's row ids as the
 * records' ids. syncCallLog imports only rows with ids above the app's highest, and updateCallLog
 * deletes hidden numbers' calls from the phone and prunes the app's records by the retention
 * setting; initialize runs those two in that order. Calls added by the app go to the phone first
 * so they get a phone id. Backups write the app's records to an XML file, and a restore puts
 * missing calls back into the phone and then syncs them in.
 */
package com.pa.calllog.tracker.repository;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.telephony.PhoneNumberUtils;
import android.util.Xml;

import com.pa.calllog.tracker.CHMApp;
import com.pa.calllog.tracker.database.CallLogDatabase;
import com.pa.calllog.tracker.model.CallLogItem;
import com.pa.calllog.tracker.model.RetentionSettings;
import com.pa.calllog.tracker.model.RetentionSettings.RetentionPolicy;
import com.pa.calllog.tracker.model.RetentionSettings.RetentionUnit;
import com.pa.calllog.tracker.support.Logger;
import com.pa.calllog.tracker.util.BackupFiles;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's call-log manager: keeps the app's table in step with the phone's call log (CallLog.Calls), whose
 * row ids the app's records share.
 */
public class ActivityNavigator {

    /**
     * syncCallLog reads these by index: 0 id, 1 number, 2 type, 3 duration, 4 date, 5 new, 6 name,
     * 7 number type, 8 label, so reordering this array breaks that mapping.
     */
    private static final String[] CALL_COLUMNS = {Calls._ID, Calls.NUMBER, Calls.TYPE, Calls.DURATION, Calls.DATE,
            Calls.NEW, Calls.CACHED_NAME, Calls.CACHED_NUMBER_TYPE, Calls.CACHED_NUMBER_LABEL};

    private final CallLogDatabase database;
    private final CHMApp app;

    public ActivityNavigator(CallLogDatabase database, CHMApp app) {
        this.database = database;
        this.app = app;
    }

    /**
     * The first import of the phone's call log, after the hidden numbers' calls have left it.
     */
    public void initialize(Context context) {
        // Hidden numbers are purged first, so their calls are gone from the phone before the
        // import reads it.
        updateCallLog(context);
        syncCallLog(context);
    }

    /**
     * Imports the phone's calls that are newer than the app's newest record.
     */
    public void syncCallLog(Context context) {
        // Only ids above the app's highest are read, in ascending order; with records up to id
        // 120, rows from 121 on are read. Calls the phone stores under a lower id are not picked
        // up.
        Cursor cursor = context.getContentResolver().query(Calls.CONTENT_URI, CALL_COLUMNS, Calls._ID + " > ?",
                new String[]{Long.toString(database.getMaxCallRecordId())}, Calls._ID + " ASC");
        if (cursor == null) {
            return;
        }
        List<CallLogItem> records = new ArrayList<>();
        while (cursor.moveToNext()) {
            CallLogItem record = new CallLogItem();
            record.setId(cursor.getLong(0));
            record.setNumber(cursor.getString(1));
            record.setTypeCode(cursor.getInt(2));
            record.setDuration(cursor.getLong(3));
            record.setStartDate(new Date(cursor.getLong(4)));
            // The log row holds a single date, so it serves as both start and connect time.
            record.setConnectDate(new Date(cursor.getLong(4)));
            // Duration is in seconds: a call at 1,000,000 ms lasting 312 s ends at 1,000,000 +
            // 312,000 = 1,312,000 ms.
            record.setEndDate(new Date(cursor.getLong(4) + cursor.getLong(3) * 1000));
            // A zero duration marks the call as not connected.
            record.setConnected(cursor.getLong(3) > 0);
            record.setNew(cursor.getInt(5) == 1);
            record.setCachedName(cursor.getString(6));
            record.setNumberType(Integer.toString(cursor.getInt(7)));
            record.setNumberLabel(cursor.getString(8));
            records.add(record);
        }
        cursor.close();
        // Skips the database write when nothing new was found.
        if (!records.isEmpty()) {
            database.insertCallRecords(records);
        }
    }

    /**
     * Removes the hidden numbers' calls from the phone's log and applies the retention policy to the app's records.
     */
    public void updateCallLog(Context context) {
        List<String> hiddenNumbers = database.getHiddenContactNumbers();
        if (!hiddenNumbers.isEmpty()) {
            Cursor cursor = context.getContentResolver().query(Calls.CONTENT_URI,
                    new String[]{Calls._ID, Calls.NUMBER}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    for (String hidden : hiddenNumbers) {
                        // PhoneNumberUtils.compare is used rather than string equality, so
                        // differently formatted copies of a hidden number still match; the break
                        // stops at the first match since the row is deleted once.
                        if (PhoneNumberUtils.compare(hidden, cursor.getString(1))) {
                            deleteSystemCallLog(context, cursor.getLong(0));
                            break;
                        }
                    }
                }
                cursor.close();
            }
        }

        RetentionSettings retention = database.getRetentionPolicy();
        // Retention applies only with DELETE_OLD and a positive value. LOGS keeps that many newest
        // records; any other unit counts days, so 30 removes records older than now minus 30 ×
        // 86,400,000 = 2,592,000,000 ms, with 24L keeping the product in long arithmetic.
        if (retention.getPolicy() == RetentionPolicy.DELETE_OLD && retention.getValue() > 0) {
            if (retention.getUnit() == RetentionUnit.LOGS) {
                database.deleteOldCallRecordsKeepLatest(retention.getValue());
            } else {
                database.deleteCallRecordsBefore(System.currentTimeMillis() - retention.getValue() * 24L * 3600 * 1000);
            }
        }
    }

    public void deleteSystemCallLog(Context context, long id) {
        context.getContentResolver().delete(Calls.CONTENT_URI, Calls._ID + " = ?", new String[]{Long.toString(id)});
    }

    /**
     * Clears every row of the phone's call log; the app's own table is not touched here.
     */
    public void deleteAllSystemCallLogs(Context context) {
        context.getContentResolver().delete(Calls.CONTENT_URI, null, null);
    }

    /**
     * Writes the call to the phone's log, then to the app's table under the phone's id for it.
     */
    public void notifyCallAdded(Context context, CallLogItem record) {
        // The phone's log is written first because its new row id becomes the record's id, keeping
        // both stores under one id; when the insert gives no uri, nothing is stored in the app
        // either.
        Uri uri = context.getContentResolver().insert(Calls.CONTENT_URI, toCallValues(record));
        if (uri == null) {
            return;
        }
        record.setId(ContentUris.parseId(uri));
        List<CallLogItem> records = new ArrayList<>();
        records.add(record);
        database.insertCallRecords(records);
    }

    /**
     * Back to the call list, once the current screen is done: Back from a screen the call list opened returns to
     * it, and from any other screen to the drawer's first entry, the call list.
     */
    public void navigateToCallLog(Context context) {
        // The context must be an Activity or the cast throws. The Back press is posted to the main
        // looper, so it runs after the current main-thread work instead of inside it.
        final Activity activity = (Activity) context;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.onBackPressed();
            }
        });
    }

    /**
     * Writes every record to a new backup file.
     */
    public void takeBackup() {
        // If the folder cannot be made, opening the stream throws and the catch below handles it.
        File dir = BackupFiles.getBackupDir();
        dir.mkdirs();
        // Locale.ENGLISH keeps the timestamp in ASCII digits whatever the device language; two
        // backups within the same second would get the same name.
        String name = "Backup_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.ENGLISH).format(new Date());
        File file = new File(dir, name + BackupFiles.EXTENSION);
        try (OutputStream out = new FileOutputStream(file)) {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "calls");
            for (CallLogItem record : database.getAllCallRecords()) {
                serializer.startTag(null, "call");
                // Attribute keys are the call-log column names that restoreBackup reads back; only
                // number, type, duration and start date are kept.
                serializer.attribute(null, Calls.NUMBER, record.getNumber());
                serializer.attribute(null, Calls.TYPE, Integer.toString(record.getType().getCode()));
                serializer.attribute(null, Calls.DURATION, Long.toString(record.getDuration()));
                serializer.attribute(null, Calls.DATE, Long.toString(record.getStartDate().getTime()));
                serializer.endTag(null, "call");
            }
            serializer.endTag(null, "calls");
            serializer.endDocument();
        } catch (Exception e) {
            // The stream is already closed by try-with-resources when this runs, so the partial
            // file can be deleted and no half-written backup is left.
            Logger.logError("Backup failed", e);
            file.delete();
        }
    }

    /**
     * Writes the backup's calls that the phone's log no longer has back to it, and imports them.
     */
    public void restoreBackup(Context context, File file) {
        ContentResolver resolver = context.getContentResolver();
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                // Every event other than the start of a call element is skipped, so the calls root
                // passes through.
                if (parser.getEventType() != XmlPullParser.START_TAG || !parser.getName().equals("call")) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put(Calls.NUMBER, parser.getAttributeValue(null, Calls.NUMBER));
                // A missing or non-numeric attribute throws here, ending the restore at that call;
                // calls inserted before it stay.
                values.put(Calls.TYPE, Integer.parseInt(parser.getAttributeValue(null, Calls.TYPE)));
                values.put(Calls.DURATION, Long.parseLong(parser.getAttributeValue(null, Calls.DURATION)));
                values.put(Calls.DATE, Long.parseLong(parser.getAttributeValue(null, Calls.DATE)));
                // A call counts as present when the phone has a row with the same number and date,
                // so restoring one file twice adds nothing the second time; a null cursor also
                // skips the insert.
                Cursor existing = resolver.query(Calls.CONTENT_URI, new String[]{Calls._ID},
                        Calls.NUMBER + " = ? AND " + Calls.DATE + " = ?",
                        new String[]{values.getAsString(Calls.NUMBER), values.getAsString(Calls.DATE)}, null);
                if (existing != null && existing.getCount() == 0) {
                    resolver.insert(Calls.CONTENT_URI, values);
                }
                if (existing != null) {
                    existing.close();
                }
            }
        } catch (Exception e) {
            Logger.logError("Restore failed", e);
        }
        // The sync runs even after a failed parse, so calls inserted before the failure still
        // reach the app's table, as long as the phone gave them ids above the app's highest.
        syncCallLog(context);
    }

    /**
     * No id is set, so the provider assigns one; NEW is 0, so the row is stored as already seen.
     */
    private ContentValues toCallValues(CallLogItem record) {
        ContentValues values = new ContentValues();
        values.put(Calls.NUMBER, record.getNumber());
        values.put(Calls.TYPE, record.getType().getCode());
        values.put(Calls.DURATION, record.getDuration());
        values.put(Calls.DATE, record.getStartDate().getTime());
        values.put(Calls.NEW, 0);
        return values;
    }
}
