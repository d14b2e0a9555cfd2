package com.pa.calllog.tracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.pa.calllog.tracker.service.ContactSyncService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's main screen as its user sees it, after the splash screen's first import.
 */
public final class MainScreen {

    private MainScreen() {
    }

    /**
     * Order matters: permissions first, then the log import, then the contact sync. The activity
     * is built last, so its first load already sees the imported and named calls.
     */
    public static MainLogActivity open() {
        FakePhone.grantPermissions();
        CHMApp app = CHMApp.getInstance();
        app.getAppComponent().getCallLogManager().initialize(app);
        syncContacts();
        return Robolectric.buildActivity(MainLogActivity.class).setup().get();
    }

    /**
     * Runs the contact sync the splash screen starts, until it is done.
     */
    public static void syncContacts() {
        // Flags 0 and start id 1. The service stops itself when it is done, and that is the signal
        // waited for.
        ContactSyncService service = Robolectric.buildService(ContactSyncService.class).create().startCommand(0, 1).get();
        Background.waitUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the drawer's entry at this position and returns the screen it shows.
     */
    public static Fragment select(MainLogActivity main, int position) {
        ListView nav = main.findViewById(R.id.listNavDrawer);
        // Clicks with a freshly built row view for the position and an id of 0.
        nav.performItemClick(nav.getAdapter().getView(position, null, nav), position, 0);
        idle();
        return shown(main);
    }

    public static Fragment shown(MainLogActivity main) {
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
    }

    /**
     * The call list of the log pager's tab at this position, once its loader has delivered.
     */
    public static ListView callList(MainLogActivity main, int tab) {
        Background.waitUntil(() -> tabFragment(main, tab) != null);
        return tabFragment(main, tab).getListView();
    }

    private static ListFragment tabFragment(MainLogActivity main, int tab) {
        Fragment pager = shown(main);
        // "android:switcher:<pager id>:<position>" is the tag a FragmentPagerAdapter gives its
        // pages.
        Fragment page = pager.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pagerCallLogs + ":" + tab);
        // A tab counts as ready only once its view exists and its adapter holds rows. callList on
        // a tab with no rows therefore times out.
        if (page == null || page.getView() == null || ((ListFragment) page).getListAdapter() == null
                || ((ListFragment) page).getListAdapter().getCount() == 0) {
            return null;
        }
        return (ListFragment) page;
    }

    /**
     * Each row of the call list: "[date]" for a section header, else the caller's name and number.
     */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // View type 0 is a section header, whose row view is itself the TextView.
            if (adapter.getItemViewType(i) == 0) {
                rows.add("[" + ((TextView) row).getText() + "]");
            } else {
                // The trim leaves just the number when the call has no name, for example
                // "5550199".
                rows.add((text(row, R.id.txtCallerName) + " " + text(row, R.id.txtCallerNumber)).trim());
            }
        }
        return rows;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The message of the dialog the app shows last.
     */
    public static String dialogMessage() {
        idle();
        // Idles first so a dialog the app posts is already showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    public static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
