/*
 * Robolectric tests for single widgets: the call list adapter's day sections and filtering, the
 * fake call duration picker, the bug report dialog in settings, and the navigation drawer's
 * adapter while its last entry is hidden. The adapter test feeds in-memory cursors built by calls,
 * so the row order and timestamps are exact, instead of reading the call log provider.
 */
package com.pa.calllog.tracker.calllog;

import static com.pa.calllog.tracker.MainScreen.dialogMessage;
import static com.pa.calllog.tracker.MainScreen.idle;
import static com.pa.calllog.tracker.MainScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pa.calllog.tracker.Background;
import com.pa.calllog.tracker.FakePhone;
import com.pa.calllog.tracker.MainLogActivity;
import com.pa.calllog.tracker.MainScreen;
import com.pa.calllog.tracker.R;
import com.pa.calllog.tracker.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * Column names of the cursors handed to the adapter; calls fills each row in this order.
     */
    private static final String[] COLUMNS = {"_id", "number", "call_type", "call_duration", "call_start_time", "NAME",
            "CONTACT_ID", "PROFILE_PIC", "NUMBER_TYPE"};

    @Before
    public void setUp() {
        FakePhone.install();
    }

    /**
     * Builds a cursor from pairs of id and timestamp, where every row is a call of type 1 lasting
     * 10 seconds with no contact. The number comes from the pair's index, so the pair at i = 2
     * gets "5550102". An odd count of arguments would read past the end of the array.
     */
    private static Cursor calls(long... idAndTime) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (int i = 0; i < idAndTime.length; i += 2) {
            cursor.addRow(new Object[]{idAndTime[i], "555010" + i, 1, 10, idAndTime[i + 1], null, 0, null, null});
        }
        return cursor;
    }

    @Test
    public void sectionsHeadEachDayAndRowsMapToTheirCalls() {
        // An evening time, with a second call one second earlier, keeps both calls on one day, and
        // the third call is exactly one day before them.
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.MARCH, 3, 18, 0);
        long march3 = day.getTimeInMillis();
        long march2 = march3 - 24 * 3600 * 1000L;
        MainLogActivity main = MainScreen.open();
        CallLogAdapter adapter = new CallLogAdapter(main, calls(9, march3, 8, march3 - 1000, 7, march2),
                Integer.MIN_VALUE, null, false);

        // Three calls over two days give five positions: a header of type 0 with id -1 before each
        // day, then that day's calls in cursor order with their ids. A header's item is its date
        // text.
        assertEquals(5, adapter.getCount());
        int[] types = {0, 1, 1, 0, 1};
        long[] ids = {-1, 9, 8, -1, 7};
        for (int position = 0; position < 5; position++) {
            assertEquals(types[position], adapter.getItemViewType(position));
            assertEquals(ids[position], adapter.getItemId(position));
        }
        assertEquals("Mar 03, 2026", adapter.getItem(0));
        assertEquals("Mar 02, 2026", adapter.getItem(3));

        // The filter ignores its constraint and returns one call, so the count of 2 after
        // filtering is a header plus that call; the wait covers the filter's asynchronous result.
        adapter.setFilterQueryProvider(constraint -> calls(7, march2));
        adapter.getFilter().filter("5550104");
        Background.waitUntil(() -> adapter.getCount() == 2);
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(7, adapter.getItemId(1));

        CallLogAdapter empty = new CallLogAdapter(main, calls(), Integer.MIN_VALUE, null, false);
        // On an empty cursor, selecting all leaves no selected ids.
        empty.selectAll();
        assertTrue(empty.getSelectedIds().isEmpty());
    }

    @Test
    public void durationPickerSetsMinutesAndSeconds() {
        MainLogActivity main = MainScreen.open();
        View fakeCall = MainScreen.select(main, 3).getView();
        // The picker starts at 0:30. Choosing minute position 3 and second position 7 gives 3:07,
        // so positions map straight to values and seconds are shown with two digits.
        assertEquals("0:30", text(fakeCall, R.id.txtCallDurationFake));
        fakeCall.findViewById(R.id.relDurationFake).performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView minutes = picker.findViewById(R.id.listDurationMins);
        ListView seconds = picker.findViewById(R.id.listDurationSecs);
        minutes.performItemClick(minutes.getAdapter().getView(3, null, minutes), 3, 0);
        seconds.performItemClick(seconds.getAdapter().getView(7, null, seconds), 7, 0);
        picker.findViewById(R.id.btnOK).performClick();
        idle();
        assertEquals("3:07", text(fakeCall, R.id.txtCallDurationFake));
    }

    @Test
    public void bugReportRefusesAnEmptyDescription() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment preferences = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content);
        // The report dialog is opened by calling the preference's click listener directly.
        preferences.findPreference("report_bug").getOnPreferenceClickListener()
                .onPreferenceClick(preferences.findPreference("report_bug"));
        idle();
        Dialog report = ShadowDialog.getLatestDialog();
        // An empty description brings the enter_desc message and keeps the dialog open. With text,
        // the dialog closes and a chooser starts, wrapping a mail intent whose URI carries the
        // description percent-encoded.
        report.findViewById(R.id.btnSendMail).performClick();
        assertEquals(settings.getString(R.string.enter_desc), dialogMessage());
        assertTrue(report.isShowing());

        ((EditText) report.findViewById(R.id.editBugDesc)).setText("The list is empty");
        report.findViewById(R.id.btnSendMail).performClick();
        assertFalse(report.isShowing());
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getData().toString().contains("The%20list%20is%20empty"));
    }

    @Test
    public void navListHidesItsLastEntryWhileHideIconIsSet() {
        MainLogActivity main = MainScreen.open();
        ListView nav = main.findViewById(R.id.listNavDrawer);
        NavItemAdapter adapter = (NavItemAdapter) nav.getAdapter();
        // The drawer starts with six entries, and the first one is selected.
        assertEquals(6, adapter.getCount());
        assertEquals(0, adapter.getSelectedPosition());

        MainScreen.select(main, 5);
        assertEquals(5, adapter.getSelectedPosition());
        assertTrue(adapter.getItem(5).selected);
        assertFalse(adapter.getItem(0).selected);
        // Turning the hide option on drops the last entry from the adapter, so the count falls to
        // five.
        shadowOf(main).clickMenuItem(R.id.menu_hide_auto_delete);
        assertEquals(5, adapter.getCount());

        // the drawer's phone image still opens it
        MainScreen.select(main, 0);
        // Long-pressing the drawer's phone image still selects position 5 while that entry is
        // hidden, and turning the option off again restores all six entries.
        main.findViewById(R.id.imgNavDrawerPhone).performLongClick();
        assertEquals(5, adapter.getSelectedPosition());
        idle();
        shadowOf(main).clickMenuItem(R.id.menu_hide_auto_delete);
        assertEquals(6, adapter.getCount());
    }
}
