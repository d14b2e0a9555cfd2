/*
 * Runs the app under Robolectric from its launcher activity on a seeded fake phone, and prints
 * what the policy dialog and the main call list show. The one test first seeds contacts, calls and
 * a message and grants permissions. It then drives the splash screen: it reads the policy dialog,
 * taps Accept, and idles the main looper until the splash finishes. Next it starts by hand the
 * contact sync service the splash asked for, opens the activity the splash launched, and walks its
 * first list's adapter, printing headers and call rows. main runs the test through JUnit and turns
 * the result into the process exit code.
 */
package com.pa.calllog.tracker;

import static com.pa.calllog.tracker.MainScreen.idle;
import static com.pa.calllog.tracker.MainScreen.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Telephony.Sms;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pa.calllog.tracker.service.ContactSyncService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app as a phone would: from its launcher activity, on a phone holding a few calls, contacts and
 * messages, with the user granting what the app asks; prints what the screens show.
 * Run it with: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * The exit code is 0 when the test passes and 1 when it fails, so a build step can check the
     * run.
     */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        // The fake phone is installed before anything is seeded or any activity is built, so every
        // later step sees it.
        FakePhone.install();
        long now = System.currentTimeMillis();
        FakePhone.addContact("Alice Martin", "+1 555-0100", Phone.TYPE_MOBILE);
        FakePhone.addContact("Bob Stone", "555-0142", Phone.TYPE_WORK);
        // Call times count back from now in milliseconds: 1, 2, 26 and 50 hours ago, which spreads
        // the calls from one hour to just over two days back.
        FakePhone.addCall("5550100", Calls.INCOMING_TYPE, 312, now - 3600_000L);
        FakePhone.addCall("5550142", Calls.OUTGOING_TYPE, 45, now - 2 * 3600_000L);
        FakePhone.addCall("5550199", Calls.MISSED_TYPE, 0, now - 26 * 3600_000L);
        FakePhone.addCall("5550100", Calls.OUTGOING_TYPE, 1260, now - 50 * 3600_000L);
        FakePhone.addMessage("+15550100", "See you at six", now - 4000_000L, Sms.MESSAGE_TYPE_INBOX);
        FakePhone.grantPermissions();

        // setup() takes the activity through create, start and resume, and the intent matches a
        // start from the launcher.
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        idle();
        // The splash must show its policy dialog under the tag Policy by the time the looper is
        // idle; otherwise policy is null and the run stops on the next use.
        DialogFragment policy = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("Policy");
        System.out.println("== Splash screen shows the policy dialog:");
        printTexts(policy.getView(), "  ");
        System.out.println("== Tapping Accept");
        policy.getView().findViewById(R.id.btnAcceptPolicy).performClick();

        // the permission chain starts a second later; the first import runs in the background
        Background.waitUntil(() -> {
            // Each pass moves the main looper clock on by one second so delayed posts run, and the
            // loop ends once the splash reports it is finishing.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return splash.isFinishing();
        });
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Robolectric records started services without running them, so the sync service is built
        // from the intent the splash started and given one start with flags 0 and start id 1.
        Robolectric.buildService(ContactSyncService.class, shadowOf(splash).getNextStartedService()).create()
                .startCommand(0, 1);
        System.out.println("== Splash screen finished; it starts " + next.getComponent().getShortClassName());

        MainLogActivity main = Robolectric.buildActivity(MainLogActivity.class, next).setup().get();
        ListView list = MainScreen.callList(main, 0);
        System.out.println("== Main screen: " + main.getSupportActionBar().getTitle());
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Rows of view type 0 are headers and come back as a plain TextView; any other type is
            // a call row whose fields are read by id.
            if (adapter.getItemViewType(i) == 0) {
                System.out.println("  [" + ((TextView) row).getText() + "]");
            } else {
                System.out.println("    " + text(row, R.id.txtCallerName) + " " + text(row, R.id.txtCallerNumber)
                        + " " + text(row, R.id.txtNumberType) + "  " + text(row, R.id.txtCallTime)
                        + "  " + text(row, R.id.txtCallDuration));
            }
        }
    }

    /**
     * Prints, depth first, the text of every non-empty TextView and wraps Buttons in brackets. A
     * TextView with empty text prints nothing and is not walked further. The indent is passed on
     * unchanged, so the output stays flat.
     */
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
}
