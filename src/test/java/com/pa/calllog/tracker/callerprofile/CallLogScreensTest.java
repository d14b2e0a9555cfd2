/*
 * Robolectric tests that drive the main call log screens as a user would. Each test seeds the same
 * four calls, one contact and one inbox message through FakePhone, opens the main activity through
 * MainScreen, and then checks the per-type tabs, live search, deleting calls, the caller profile
 * or the statistics screen. Rows are read back through MainScreen.rows, so section headers come
 * out as bracketed dates and call rows as the contact's name followed by the number, or as the
 * number alone when no contact matches.
 */
package com.pa.calllog.tracker.callerprofile;

import static com.pa.calllog.tracker.MainScreen.callList;
import static com.pa.calllog.tracker.MainScreen.idle;
import static com.pa.calllog.tracker.MainScreen.rows;
import static com.pa.calllog.tracker.MainScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Telephony.Sms;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pa.calllog.tracker.Background;
import com.pa.calllog.tracker.CHMApp;
import com.pa.calllog.tracker.FakePhone;
import com.pa.calllog.tracker.MainLogActivity;
import com.pa.calllog.tracker.MainScreen;
import com.pa.calllog.tracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CallLogScreensTest {

    /**
     * Timestamps and expected header rows are computed once per test in setUp and shared by the
     * assertions on row order.
     */
    private long today;
    private long yesterday;
    private String todayTitle;
    private String yesterdayTitle;

    @Before
    public void setUp() {
        FakePhone.install();
        // Basing both days on noon keeps today and one minute later, and yesterday and one minute
        // later, inside their own calendar day whatever time the test runs, so each day gets
        // exactly one section.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        today = noon.getTimeInMillis();
        yesterday = today - 24 * 3600 * 1000L;
        // The pattern has to match the header text the list shows, and the brackets are added
        // because rows wraps each header in them.
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy");
        todayTitle = "[" + format.format(new Date(today)) + "]";
        yesterdayTitle = "[" + format.format(new Date(yesterday)) + "]";
        // The contact's number is stored with a country code and punctuation, while the calls use
        // seven bare digits, so the expected names require the app to match the two forms.
        FakePhone.addContact("Alice Martin", "+1 555-0100", Phone.TYPE_MOBILE);
        // Yesterday has an incoming call from the contact and then an outgoing one; today has a
        // missed call and then an outgoing call to the contact. Tab 0 therefore lists all four
        // calls newest first, tab 1 the two outgoing calls, tab 2 the incoming call and tab 3 the
        // missed call.
        FakePhone.addCall("5550100", Calls.INCOMING_TYPE, 312, yesterday);
        FakePhone.addCall("5550142", Calls.OUTGOING_TYPE, 45, yesterday + 60000);
        FakePhone.addCall("5550199", Calls.MISSED_TYPE, 0, today);
        FakePhone.addCall("5550100", Calls.OUTGOING_TYPE, 1260, today + 60000);
        // The message address also carries the country code, yet the profile test expects it on
        // the contact's messages page.
        FakePhone.addMessage("+15550100", "See you at six", today, Sms.MESSAGE_TYPE_INBOX);
    }

    @Test
    public void eachTabListsItsCallTypeWithASectionPerDay() {
        MainLogActivity main = MainScreen.open();
        assertEquals(Arrays.asList(todayTitle, "Alice Martin 5550100", "5550199", yesterdayTitle, "5550142",
                "Alice Martin 5550100"), rows(callList(main, 0)));
        assertEquals(Arrays.asList(todayTitle, "Alice Martin 5550100", yesterdayTitle, "5550142"),
                rows(callList(main, 1)));
        assertEquals(Arrays.asList(yesterdayTitle, "Alice Martin 5550100"), rows(callList(main, 2)));
        assertEquals(Arrays.asList(todayTitle, "5550199"), rows(callList(main, 3)));
    }

    @Test
    public void searchNarrowsTheList() {
        MainLogActivity main = MainScreen.open();
        ListView list = callList(main, 0);
        // The search box is taken from the activity's options menu rather than from the layout.
        SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.menu_search).getActionView();

        // Filtering finishes asynchronously, so each query waits for its expected count: "Alice"
        // leaves the contact's two calls plus two headers, and "0199" leaves the missed call under
        // today's header.
        search.setQuery("Alice", false);
        Background.waitUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals(Arrays.asList(todayTitle, "Alice Martin 5550100", yesterdayTitle, "Alice Martin 5550100"),
                rows(list));

        search.setQuery("0199", false);
        Background.waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList(todayTitle, "5550199"), rows(list));

        // a reload after the contacts changed keeps the search, and closes the cursor it replaces
        Cursor shown = ((CursorAdapter) list.getAdapter()).getCursor();
        // The contacts-changed local broadcast makes the list reload. The test waits for a
        // different cursor object, because the rows look the same after the reload.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.pa.calllog.tracker.CONTACTS_CHANGED"));
        Background.waitUntil(() -> ((CursorAdapter) list.getAdapter()).getCursor() != shown);
        assertEquals(Arrays.asList(todayTitle, "5550199"), rows(list));
        Cursor loaded = ((CursorAdapter) list.getAdapter()).getCursor();
        // A second reload is needed for the closing check, since the cursor from the first reload
        // is the one replaced here.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.pa.calllog.tracker.CONTACTS_CHANGED"));
        Background.waitUntil(() -> ((CursorAdapter) list.getAdapter()).getCursor() != loaded);
        assertTrue(loaded.isClosed());
    }

    @Test
    public void deletesSelectedCallsAndANumbersCalls() {
        MainLogActivity main = MainScreen.open();
        ListView list = callList(main, 0);
        // delete all, refused the permission to write the phone's log, deletes nothing and keeps the list
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.WRITE_CALL_LOG);
        // Position 2 is the missed call under today's header; long-pressing its row starts the
        // selection action mode, whose bar holds the delete-all item.
        list.getAdapter().getView(2, null, list).findViewById(R.id.llParentCallLogRaw).performLongClick();
        idle();
        ViewGroup modeBar = main.findViewById(R.id.action_mode_bar);
        // The delete-all action is fired through whichever ActionMenuView child of the mode bar
        // holds the menu.
        for (int i = 0; i < modeBar.getChildCount(); i++) {
            if (modeBar.getChildAt(i) instanceof ActionMenuView) {
                ((ActionMenuView) modeBar.getChildAt(i)).getMenu().performIdentifierAction(R.id.menu_delete_all, 0);
            }
        }
        MainScreen.confirmDialog();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(4, FakePhone.countCalls(null));
        // Permissions are granted again so that the later deletes can write to the call log.
        FakePhone.grantPermissions();

        // long-press the missed call, tap the outgoing one of yesterday too, delete them
        list.getAdapter().getView(2, null, list).findViewById(R.id.llParentCallLogRaw).performLongClick();
        // Position 4 is yesterday's outgoing call, after yesterday's header at 3; tapping its
        // details area adds it to the selection that the long-press started.
        list.getAdapter().getView(4, null, list).findViewById(R.id.relCallDetails).performClick();
        idle();
        main.findViewById(R.id.menu_delete).performClick();
        // Removing two calls leaves the contact's two calls under their two headers, four rows,
        // and two rows in the provider.
        Background.waitUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals(Arrays.asList(todayTitle, "Alice Martin 5550100", yesterdayTitle, "Alice Martin 5550100"),
                rows(list));
        assertEquals(2, FakePhone.countCalls(null));

        // the row's menu: delete all calls of this number
        list.getAdapter().getView(1, null, list).findViewById(R.id.llParentCallLogRaw).performClick();
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.txtDeleteContact).performClick();
        MainScreen.confirmDialog();
        // Once nothing is left, the list may have no adapter, be empty or be hidden, so any of the
        // three ends the wait.
        Background.waitUntil(() -> list.getAdapter() == null || list.getAdapter().getCount() == 0
                || list.getVisibility() != View.VISIBLE);
        assertEquals(0, FakePhone.countCalls(null));
        // Both the phone's call log and the app's own database must be empty afterwards.
        assertEquals(0, CHMApp.getInstance().getAppComponent().getDatabaseHelper().getAllCallRecords().size());
    }

    @Test
    public void profileShowsTheCallersCountsHistoryAndMessages() {
        MainLogActivity main = MainScreen.open();
        ListView list = callList(main, 0);
        // Tapping the picture on row 1, the contact's call today, opens the caller profile in the
        // main container.
        list.getAdapter().getView(1, null, list).findViewById(R.id.imgCallerPic).performClick();
        CallerProfileFragment profile = (CallerProfileFragment) MainScreen.shown(main);

        assertEquals("Alice Martin", main.getSupportActionBar().getTitle());
        // The contact's number has one incoming and one outgoing call, and the history list shows
        // both of them.
        assertEquals("1", text(profile.getView(), R.id.txtIncomingCallsUser));
        assertEquals("1", text(profile.getView(), R.id.txtOutgoingCallsUser));
        ViewPager tabs = profile.getView().findViewById(R.id.viewpagerCallerProfile);
        assertEquals(3, tabs.getAdapter().getCount());
        RecyclerView history = profile.getView().findViewById(R.id.listUserHistory);
        assertEquals(2, history.getAdapter().getItemCount());

        // Page 2 of the profile's three pages lists messages, and it finds the inbox message even
        // though its address carries a country code.
        tabs.setCurrentItem(2);
        idle();
        ListView messages = profile.getView().findViewById(R.id.listMessages);
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("See you at six", text(messages.getAdapter().getView(0, null, messages), R.id.txtMessageBody));
    }

    @Test
    public void statisticsForAllCallsAndForOneNumber() {
        MainLogActivity main = MainScreen.open();
        // Drawer position 2 opens the statistics for all calls.
        View all = MainScreen.select(main, 2).getView();
        assertEquals("4", text(all, R.id.txtTotalCountStats));
        assertEquals("1", text(all, R.id.txtTotalIncomingCountStats));
        assertEquals("2", text(all, R.id.txtTotalOutgoingCountStats));
        assertEquals("1", text(all, R.id.txtTotalMissedCountStats));
        // The total is 312 + 45 + 0 + 1260 = 1617 seconds, shown as 00:26:57; the longest outgoing
        // call is the contact's 1260 seconds, shown as 00:21:00.
        assertEquals("00:26:57", text(all, R.id.txtTotalCallDurationStats));
        assertEquals("00:21:00", text(all, R.id.txtLongOutgoingStats));
        assertEquals("Alice Martin", text(all, R.id.txtLongOutgoingContactNameStats));

        // The number has no contact. Page 1 of its profile holds a StatisticsFragment limited to
        // that number, found among the profile's child fragments.
        main.openCallerProfile("5550142");
        CallerProfileFragment profile = (CallerProfileFragment) MainScreen.shown(main);
        ((ViewPager) profile.getView().findViewById(R.id.viewpagerCallerProfile)).setCurrentItem(1);
        idle();
        View one = profile.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof StatisticsFragment).findFirst().get().getView();
        assertEquals("1", text(one, R.id.txtTotalCountStats));
        assertEquals("1", text(one, R.id.txtTotalOutgoingCountStats));
        assertEquals("00:00:45", text(one, R.id.txtTotalCallDurationStats));
        // This number has no incoming call, so the name for the longest incoming call stays empty.
        assertTrue(text(one, R.id.txtLongIncomingContactNameStats).isEmpty());
    }
}
