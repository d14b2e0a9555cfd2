/*
 * Robolectric tests for the drawer's tool screens: advanced search, adding and editing fake calls,
 * backup and restore, and the list of numbers to hide. setUp seeds one contact and three calls at
 * chosen distances from now, then opens the main screen, and the tests reach each tool by its
 * drawer position through MainScreen.select. Results are checked on screen and in both stores: the
 * phone's call log through FakePhone.countCalls, and the app's own database through the helper
 * from the app component.
 */
package com.pa.calllog.tracker.callerprofile;

import static com.pa.calllog.tracker.MainScreen.callList;
import static com.pa.calllog.tracker.MainScreen.confirmDialog;
import static com.pa.calllog.tracker.MainScreen.dialogMessage;
import static com.pa.calllog.tracker.MainScreen.idle;
import static com.pa.calllog.tracker.MainScreen.rows;
import static com.pa.calllog.tracker.MainScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.pa.calllog.tracker.Background;
import com.pa.calllog.tracker.CHMApp;
import com.pa.calllog.tracker.FakePhone;
import com.pa.calllog.tracker.MainLogActivity;
import com.pa.calllog.tracker.MainScreen;
import com.pa.calllog.tracker.R;
import com.pa.calllog.tracker.database.CallLogDatabase;
import com.pa.calllog.tracker.util.CallUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {

    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * The app's database helper, read after actions to check what the app stored itself.
     */
    private CallLogDatabase database;
    private MainLogActivity main;

    @Before
    public void setUp() {
        FakePhone.install();
        long now = System.currentTimeMillis();
        long todayStart = CallUtils.getTodayStart().getTimeInMillis();
        FakePhone.addContact("Alice Martin", "+1 555-0100", Phone.TYPE_MOBILE);
        // Call times are set relative to the start of today that CallUtils returns. The incoming
        // call, halfway between that start and now, falls today; the outgoing call, an hour before
        // that start, falls yesterday; and the missed call lies forty days back.
        FakePhone.addCall("5550100", Calls.INCOMING_TYPE, 312, (todayStart + now) / 2);
        FakePhone.addCall("5550142", Calls.OUTGOING_TYPE, 45, todayStart - 3600_000L);
        FakePhone.addCall("5550199", Calls.MISSED_TYPE, 0, now - 40 * DAY);
        database = CHMApp.getInstance().getAppComponent().getDatabaseHelper();
        main = MainScreen.open();
    }

    /**
     * Fills in the advanced search form and returns the result count text. Idling after the period
     * choice lets that selection settle before the other fields change. The label is blanked after
     * it is read, so the next search can wait for it to fill again instead of reading a stale
     * count.
     */
    private String search(int period, int callType, String name) {
        View view = MainScreen.shown(main).getView();
        ((Spinner) view.findViewById(R.id.spinnerPeriodAdvSearch)).setSelection(period);
        idle();
        ((RadioGroup) view.findViewById(R.id.radioGroupCallTypeAdvSearch)).check(callType);
        ((EditText) view.findViewById(R.id.editNameAdvSearch)).setText(name);
        view.findViewById(R.id.btnSearchAdv).performClick();
        Background.waitUntil(() -> !text(view, R.id.txtResultCountAdvSearch).isEmpty());
        String count = text(view, R.id.txtResultCountAdvSearch);
        ((android.widget.TextView) view.findViewById(R.id.txtResultCountAdvSearch)).setText("");
        return count;
    }

    @Test
    public void searchFindsCallsByPeriodTypeAndName() {
        assertTrue(MainScreen.select(main, 1) instanceof AdvancedSearchFragment);
        // Period arguments are spinner positions: 0 and 1 each match the one call of today, 6
        // matches two calls and 8 all three, so of the positions used only 8 reaches the
        // forty-day-old missed call.
        assertEquals("(1)", search(0, R.id.radioAll, ""));
        assertEquals("(1)", search(1, R.id.radioAll, ""));
        assertEquals("(2)", search(6, R.id.radioAll, ""));
        assertEquals("(3)", search(8, R.id.radioAll, ""));
        assertEquals("(1)", search(8, R.id.radioMissed, ""));
        assertEquals("(0)", search(6, R.id.radioMissed, ""));
        // A name matches the contact's call, and a digit fragment matches part of a number, here
        // together with the outgoing type.
        assertEquals("(1)", search(8, R.id.radioAll, "Alice"));
        assertEquals("(1)", search(8, R.id.radioOutgoing, "0142"));
    }

    @Test
    public void fakeCallRefusesAnEmptyOrInvalidNumberAndAddsAGoodOne() {
        View view = MainScreen.select(main, 3).getView();
        EditText number = view.findViewById(R.id.txtCallerNumberFake);
        // An empty field, and then "12#45", each bring a dialog with the matching string resource
        // instead of adding a call.
        view.findViewById(R.id.btnAddFakeCall).performClick();
        assertEquals(main.getString(R.string.enter_number), dialogMessage());

        number.setText("12#45");
        view.findViewById(R.id.btnAddFakeCall).performClick();
        assertEquals(main.getString(R.string.invalid_number), dialogMessage());

        number.setText("5550177");
        ((RadioGroup) view.findViewById(R.id.radioGroupCallTypeFakeCall)).check(R.id.radioOutgoing);
        view.findViewById(R.id.btnAddFakeCall).performClick();
        assertEquals(main.getString(R.string.fake_success), dialogMessage());

        // The new call reaches the phone's call log with type 2, which is Calls.OUTGOING_TYPE.
        assertEquals(1, FakePhone.countCalls(Calls.NUMBER + " = ? AND " + Calls.TYPE + " = 2", "5550177"));
        // back on the call list, where it is listed on today's date
        assertTrue(rows(callList(main, 0)).contains("5550177"));
    }

    @Test
    public void editingAFakeCallReplacesIt() {
        ListView list = callList(main, 0);
        // Row 1 of the all-calls tab is today's incoming call from the contact, and its adapter id
        // is kept to check later that the old record is gone.
        long id = list.getAdapter().getItemId(1);
        list.getAdapter().getView(1, null, list).findViewById(R.id.llParentCallLogRaw).performClick();
        // The row's popup offers editing the call as a fake call, and saving it as missed replaces
        // the original.
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.txtAddFakeCall).performClick();
        View view = MainScreen.shown(main).getView();
        ((RadioGroup) view.findViewById(R.id.radioGroupCallTypeFakeCall)).check(R.id.radioMissed);
        view.findViewById(R.id.btnAddFakeCall).performClick();
        idle();

        assertEquals(null, database.getCallRecord(id));
        assertEquals(0, FakePhone.countCalls(Calls._ID + " = ?", Long.toString(id)));
        // The replacement is a missed call (type 3) from the same number with zero duration. The
        // database still holds three records, because one record was removed and one added.
        assertEquals(1, FakePhone.countCalls(Calls.NUMBER + " = ? AND " + Calls.TYPE + " = 3 AND " + Calls.DURATION + " = 0",
                "5550100"));
        assertEquals(3, database.getAllCallRecords().size());
    }

    @Test
    public void backupThenDeleteThenRestore() {
        View view = MainScreen.select(main, 4).getView();
        ListView backups = view.findViewById(R.id.listBackups);
        // Taking a backup adds one file to the list, named with the Backup_ prefix.
        view.findViewById(R.id.btnTakeBackup).performClick();
        Background.waitUntil(() -> backups.getAdapter() != null && backups.getAdapter().getCount() == 1);
        assertTrue(text(backups.getAdapter().getView(0, null, backups), R.id.txtBackupFilename).startsWith("Backup_"));

        // Both stores are emptied before the restore, so the three records and three call log rows
        // afterwards come from the backup.
        database.deleteAllCallRecords();
        CHMApp.getInstance().getAppComponent().getCallLogManager().deleteAllSystemCallLogs(main);
        backups.performItemClick(backups.getAdapter().getView(0, null, backups), 0, 0);
        confirmDialog();
        Background.waitUntil(() -> database.getAllCallRecords().size() == 3);
        assertEquals(3, FakePhone.countCalls(null));

        // opened without the storage permission, the list shows once the user grants it
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Switching to another screen and back rebuilds the backup screen under the denied
        // permission, so its list has no adapter yet.
        MainScreen.select(main, 5);
        ListView reopened = MainScreen.select(main, 4).getView().findViewById(R.id.listBackups);
        assertEquals(null, reopened.getAdapter());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        FakePhone.grantPermissions();
        // The activity's own permission request is answered by calling onRequestPermissionsResult
        // directly with a grant, after which the list shows the one backup.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, reopened.getAdapter().getCount());
    }

    @Test
    public void hiddenNumbersAreAddedOnceWhenValidAndRemoved() {
        View view = MainScreen.select(main, 5).getView();
        EditText number = view.findViewById(R.id.editContactAutoDelete);
        View add = view.findViewById(R.id.btnAddAutoDelete);
        ListView hidden = view.findViewById(R.id.listAutoDeleteContacts);

        add.performClick();
        assertEquals(main.getString(R.string.enter_number), dialogMessage());
        number.setText("12#45");
        add.performClick();
        assertEquals(main.getString(R.string.invalid_number), dialogMessage());
        number.setText("5550142");
        add.performClick();
        // A valid number is stored once, listed, and cleared from the field; adding it again
        // brings a refusal dialog and leaves one entry.
        assertEquals(Arrays.asList("5550142"), database.getHiddenContactNumbers());
        assertEquals(1, hidden.getAdapter().getCount());
        assertEquals("", number.getText().toString());
        number.setText("5550142");
        add.performClick();
        assertTrue(dialogMessage().startsWith("Cannot add this number"));
        assertEquals(1, hidden.getAdapter().getCount());

        // The row's remove link empties both the list and the database.
        hidden.getAdapter().getView(0, null, hidden).findViewById(R.id.txtRemoveAutoDelete).performClick();
        assertEquals(0, hidden.getAdapter().getCount());
        assertTrue(database.getHiddenContactNumbers().isEmpty());

        // digits that a contact's number holds, added without picking the suggestion
        number.setText("555-01");
        add.performClick();
        // The dash is dropped, and only the digits are stored.
        assertEquals(Arrays.asList("55501"), database.getHiddenContactNumbers());
    }
}
