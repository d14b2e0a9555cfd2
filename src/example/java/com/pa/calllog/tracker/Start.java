package com.pa.calllog.tracker;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Telephony.Sms;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.pa.calllog.tracker.service.ContactSyncService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * Starts the app as a phone would: from its launcher activity, on a phone holding a few calls, contacts and
 * messages, with the user granting what the app asks; prints what the screens show.
 * Run it with: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        FakePhone.install();
        long now = System.currentTimeMillis();
        FakePhone.addContact("Alice Martin", "+1 555-0100", Phone.TYPE_MOBILE);
        FakePhone.addContact("Bob Stone", "555-0142", Phone.TYPE_WORK);
        FakePhone.addCall("5550100", Calls.INCOMING_TYPE, 312, now - 3600_000L);
        FakePhone.addCall("5550142", Calls.OUTGOING_TYPE, 45, now - 2 * 3600_000L);
        FakePhone.addCall("5550199", Calls.MISSED_TYPE, 0, now - 26 * 3600_000L);
        FakePhone.addCall("5550100", Calls.OUTGOING_TYPE, 1260, now - 50 * 3600_000L);
        FakePhone.addMessage("+15550100", "See you at six", now - 4000_000L, Sms.MESSAGE_TYPE_INBOX);
        FakePhone.grantPermissions();

        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        idle();
        DialogFragment policy = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("Policy");
        System.out.println("== Splash screen shows the policy dialog:");
        printTexts(policy.getView(), "  ");
        System.out.println("== Tapping Accept");
        policy.getView().findViewById(R.id.btnAcceptPolicy).performClick();

        // the permission chain starts a second later; the first import runs in the background
        Intent next = null;
        long end = System.currentTimeMillis() + 30000;
        while (next == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            next = shadowOf(splash).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(ContactSyncService.class.getName())) {
                next = null;
            }
        }
        Intent service = shadowOf(splash).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(ContactSyncService.class, service).create().startCommand(0, 1);
        }
        System.out.println("== Splash screen finished: " + splash.isFinishing() + "; it starts "
                + next.getComponent().getShortClassName());

        MainLogActivity main = Robolectric.buildActivity(MainLogActivity.class, next).setup().get();
        ListView list = waitForCallList(main);
        System.out.println("== Main screen: " + main.getSupportActionBar().getTitle());
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (adapter.getItemViewType(i) == 0) {
                System.out.println("  [" + ((TextView) row).getText() + "]");
            } else {
                System.out.println("    " + text(row, R.id.txtCallerName) + " " + text(row, R.id.txtCallerNumber)
                        + " " + text(row, R.id.txtNumberType) + "  " + text(row, R.id.txtCallTime)
                        + "  " + text(row, R.id.txtCallDuration));
            }
        }
    }

    private static ListView waitForCallList(MainLogActivity main) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle();
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
                    if (page instanceof ListFragment && page.getUserVisibleHint() && page.getView() != null
                            && ((ListFragment) page).getListAdapter() != null
                            && ((ListFragment) page).getListAdapter().getCount() > 0) {
                        return ((ListFragment) page).getListView();
                    }
                }
            }
            sleep();
        }
        throw new AssertionError("the call list did not load");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void printTexts(View view, String indent) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + (view instanceof android.widget.Button ? "[" : "")
                    + ((TextView) view).getText() + (view instanceof android.widget.Button ? "]" : ""));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
