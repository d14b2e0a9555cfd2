/*
 * Drives ActivityNavigator, taken from the app component as the call log manager, against
 * FakePhone's call log and checks the phone log and CallLogDatabase afterwards. The tests cover
 * importing with initialize and syncCallLog, dropping hidden numbers, retention applied by
 * updateCallLog, adding a call with notifyCallAdded, backup and restore, and deleting phone calls.
 * setUp installs FakePhone before it fetches the database and manager from the app component.
 */
package com.pa.calllog.tracker.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.CallLog.Calls;

import com.pa.calllog.tracker.CHMApp;
import com.pa.calllog.tracker.FakePhone;
import com.pa.calllog.tracker.database.CallLogDatabase;
import com.pa.calllog.tracker.model.CallLogItem;
import com.pa.calllog.tracker.model.RetentionSettings;
import com.pa.calllog.tracker.util.BackupFiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ActivityNavigatorTest {

    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private CHMApp app;
    private CallLogDatabase database;
    private ActivityNavigator callLogManager;
    private long now;

    @Before
    public void setUp() {
        FakePhone.install();
        app = CHMApp.getInstance();
        database = app.getAppComponent().getDatabaseHelper();
        callLogManager = app.getAppComponent().getCallLogManager();
        // The time is read once per test so that the dates given to FakePhone can be compared
        // exactly with stored ones later.
        now = System.currentTimeMillis();
    }

    @Test
    public void importsEachNewPhoneCallOnce() {
        FakePhone.addCall("5550100", Calls.INCOMING_TYPE, 60, now - DAY);
        callLogManager.initialize(app);
        FakePhone.addCall("5550142", Calls.OUTGOING_TYPE, 30, now);
        // Syncing twice with one new phone call must still leave only two records, so a sync must
        // skip calls it already imported.
        callLogManager.syncCallLog(app);
        callLogManager.syncCallLog(app);

        assertEquals(2, database.getAllCallRecords().size());
        // Index 0 is the call dated now, so getAllCallRecords is expected to list the newest
        // first.
        CallLogItem newest = database.getAllCallRecords().get(0);
        assertEquals("5550142", newest.getNumber());
        assertEquals(CallLogItem.CallType.CALL_OUTGOING, newest.getType());
        assertEquals(30, newest.getDuration());
    }

    @Test
    public void hiddenNumbersLeaveThePhonesLog() {
        // The phone stores the number with a country code, a space and a dash, yet hiding
        // "5550100" must remove it.
        FakePhone.addCall("+1 555-0100", Calls.INCOMING_TYPE, 60, now);
        FakePhone.addCall("5550142", Calls.INCOMING_TYPE, 60, now);
        database.addHiddenContact("5550100", 0, "", 0);

        callLogManager.initialize(app);

        assertEquals(0, FakePhone.countCalls(Calls.NUMBER + " = ?", "+1 555-0100"));
        // A null selection counts every call left in the phone log.
        assertEquals(1, FakePhone.countCalls(null));
        assertEquals(1, database.getAllCallRecords().size());
    }

    @Test
    public void retentionKeepsDaysOrCount() {
        for (int age = 0; age < 5; age++) {
            // The calls are 0 to 4 days old, each a further second older, with numbers 5550100 to
            // 5550104.
            FakePhone.addCall("555010" + age, Calls.INCOMING_TYPE, 10, now - age * DAY - 1000);
        }
        callLogManager.initialize(app);
        RetentionSettings retention = new RetentionSettings();
        retention.setPolicy(RetentionSettings.RetentionPolicy.DELETE_OLD);
        retention.setUnit(RetentionSettings.RetentionUnit.DAYS);
        retention.setValue(3);
        database.saveRetentionPolicy(retention);

        callLogManager.updateCallLog(app);
        // Keeping 3 days leaves the calls aged 0, 1 and 2 days; the one aged 3 days and a second
        // lies outside the window.
        assertEquals(3, database.getAllCallRecords().size());

        // Switching the unit to a count of 1 keeps only the newest call, number 5550100.
        retention.setUnit(RetentionSettings.RetentionUnit.LOGS);
        retention.setValue(1);
        database.saveRetentionPolicy(retention);
        callLogManager.updateCallLog(app);
        assertEquals("5550100", database.getAllCallRecords().get(0).getNumber());
        assertEquals(1, database.getAllCallRecords().size());
    }

    @Test
    public void fakeCallReachesBothLogs() {
        CallLogItem call = new CallLogItem();
        call.setNumber("5550177");
        call.setType(CallLogItem.CallType.CALL_MISSED);
        call.setDuration(58);
        call.setStartDate(new Date(now - DAY));

        // The call has no phone entry beforehand; notifyCallAdded must write it to the phone log
        // as type 3 (missed) and store it in the database.
        callLogManager.notifyCallAdded(app, call);

        assertEquals(1, FakePhone.countCalls(Calls.NUMBER + " = ? AND " + Calls.TYPE + " = 3", "5550177"));
        // The id is read only after notifyCallAdded, and the test expects it to find the stored
        // record.
        CallLogItem stored = database.getCallRecord(call.getId());
        assertEquals("5550177", stored.getNumber());
        assertEquals(now - DAY, stored.getStartDate().getTime());
        // the next import does not bring it in again
        callLogManager.syncCallLog(app);
        assertEquals(1, database.getAllCallRecords().size());
    }

    @Test
    public void backupThenRestoreBringsDeletedCallsBack() {
        FakePhone.addCall("5550100", Calls.INCOMING_TYPE, 60, now - DAY);
        FakePhone.addCall("5550142", Calls.OUTGOING_TYPE, 30, now);
        callLogManager.initialize(app);
        callLogManager.takeBackup();
        assertEquals(1, BackupFiles.listBackups().length);
        assertTrue(BackupFiles.listBackups()[0].getName().endsWith(".acl"));

        // The database id is passed to deleteSystemCallLog, so the test expects imported records
        // to keep the phone's ids; the call is then removed from both logs before the restore.
        long deleted = database.getAllCallRecords().get(0).getId();
        callLogManager.deleteSystemCallLog(app, deleted);
        database.deleteCallRecord(deleted);
        callLogManager.restoreBackup(app, BackupFiles.listBackups()[0]);

        assertEquals(2, FakePhone.countCalls(null));
        assertEquals(2, database.getAllCallRecords().size());
        assertEquals("5550142", database.getAllCallRecords().get(0).getNumber());
        // The restore must bring back the exact start time, not just the number.
        assertEquals(now, database.getAllCallRecords().get(0).getStartDate().getTime());
    }

    @Test
    public void deletesOneOrAllPhoneCalls() {
        // addCall returns the phone row id, used below to delete just that call.
        long first = FakePhone.addCall("5550100", Calls.INCOMING_TYPE, 60, now);
        FakePhone.addCall("5550142", Calls.INCOMING_TYPE, 60, now);
        FakePhone.addCall("5550199", Calls.INCOMING_TYPE, 60, now);

        callLogManager.deleteSystemCallLog(app, first);
        assertEquals(0, FakePhone.countCalls(Calls._ID + " = ?", Long.toString(first)));
        assertEquals(2, FakePhone.countCalls(null));

        callLogManager.deleteAllSystemCallLogs(app);
        assertEquals(0, FakePhone.countCalls(null));
    }
}
