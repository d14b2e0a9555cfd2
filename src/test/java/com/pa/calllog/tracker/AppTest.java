/*
 * Runs the app end to end under Robolectric against FakePhone, set up before each test with one
 * mobile contact, an incoming call from that contact's number an hour earlier, and permissions
 * granted. Each test drives real activities through clicks, menu items or broadcasts and checks
 * what the screen shows or what ended up in preferences and the app's database. MainScreen helpers
 * open the main screen, read list rows and dialog messages and run pending main-thread work, while
 * Background.waitUntil polls for work done off the main thread.
 */
package com.pa.calllog.tracker;

import static com.pa.calllog.tracker.MainScreen.callList;
import static com.pa.calllog.tracker.MainScreen.dialogMessage;
import static com.pa.calllog.tracker.MainScreen.idle;
import static com.pa.calllog.tracker.MainScreen.rows;
import static com.pa.calllog.tracker.MainScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.pa.calllog.tracker.ads.AdControllerImpl;
import com.pa.calllog.tracker.callerprofile.AdvancedSearchFragment;
import com.pa.calllog.tracker.callerprofile.AutoDeleteFragment;
import com.pa.calllog.tracker.callerprofile.BackupFragment;
import com.pa.calllog.tracker.callerprofile.FakeCallFragment;
import com.pa.calllog.tracker.callerprofile.LogsPagerFragment;
import com.pa.calllog.tracker.callerprofile.PrivacyPolicyFragment;
import com.pa.calllog.tracker.callerprofile.StatisticsFragment;
import com.pa.calllog.tracker.model.RetentionSettings;
import com.pa.calllog.tracker.retention.RetentionActivity;
import com.pa.calllog.tracker.service.ContactSyncService;
import com.pa.calllog.tracker.util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private CHMApp app;
    private long now;

    @Before
    public void setUp() {
        FakePhone.install();
        app = CHMApp.getInstance();
        // now is taken once per test so times computed in later assertions match the call added
        // here.
        now = System.currentTimeMillis();
        FakePhone.addContact("Alice Martin", "+1 555-0100", Phone.TYPE_MOBILE);
        // The call's number is stored without the contact's country code and dashes, so the call
        // list naming it rests on number matching that ignores formatting; 3600_000L is one hour
        // in ms.
        FakePhone.addCall("5550100", Calls.INCOMING_TYPE, 312, now - 3600_000L);
        FakePhone.grantPermissions();
    }

    private DialogFragment policyDialog(SplashscreenActivity splash) {
        // Pending main-thread work runs first, since the dialog is added by a fragment
        // transaction; the "Policy" tag must match the one the splash screen uses.
        idle();
        return (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("Policy");
    }

    @Test
    public void decliningThePolicyEndsTheApp() {
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        policyDialog(splash).getView().findViewById(R.id.btnDeclinePolicy).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(Prefs.isPolicyAccepted());
    }

    @Test
    public void acceptingThePolicyImportsTheLogAndOpensTheCallList() {
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        policyDialog(splash).getView().findViewById(R.id.btnAcceptPolicy).performClick();
        // Accepting starts the import off the main thread; each poll advances the main looper by a
        // second so callbacks posted back can run, until the splash finishes.
        Background.waitUntil(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return splash.isFinishing();
        });
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainLogActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ContactSyncService.class.getName(),
                shadowOf(splash).getNextStartedService().getComponent().getClassName());
        assertTrue(Prefs.isPolicyAccepted());

        // The main screen is built from the intent the splash started, and its first list must
        // show the imported call under the contact's name.
        MainLogActivity main = Robolectric.buildActivity(MainLogActivity.class, next).setup().get();
        assertTrue(rows(callList(main, 0)).contains("Alice Martin 5550100"));
    }

    @Test
    public void drawerOpensEachScreen() {
        MainLogActivity main = MainScreen.open();
        Class<?>[] screens = {LogsPagerFragment.class, AdvancedSearchFragment.class, StatisticsFragment.class,
                FakeCallFragment.class, BackupFragment.class, AutoDeleteFragment.class};
        // Screens are selected in reverse so each selection replaces a different screen, ending
        // back on the call log pager at index 0.
        for (int i = screens.length - 1; i >= 0; i--) {
            assertEquals(screens[i], MainScreen.select(main, i).getClass());
        }

        main.findViewById(R.id.txtNavItemSettings).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        SettingsActivity settingsActivity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        PreferenceFragment preferences = (PreferenceFragment) settingsActivity.getFragmentManager()
                .findFragmentById(android.R.id.content);
        // The preference's click listener is called directly; it must replace the settings
        // fragment with the privacy policy, and Back must bring the SettingsFragment back.
        preferences.getPreferenceScreen().findPreference("privacy_policy")
                .getOnPreferenceClickListener().onPreferenceClick(preferences.findPreference("privacy_policy"));
        idle();
        assertTrue(settingsActivity.getFragmentManager().findFragmentById(android.R.id.content)
                instanceof PrivacyPolicyFragment);
        settingsActivity.onBackPressed();
        idle();
        assertTrue(settingsActivity.getFragmentManager().findFragmentById(android.R.id.content)
                instanceof com.pa.calllog.tracker.callerprofile.SettingsFragment);
    }

    @Test
    public void endOfACallImportsIt() {
        MainScreen.open();
        // The new outgoing call is put in the phone's log before the idle broadcast, so the import
        // started by the call's end finds a newer row.
        FakePhone.addCall("5550142", Calls.OUTGOING_TYPE, 20, now);
        Intent idleState = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE);
        app.sendBroadcast(idleState);
        // Advances the main looper four seconds so work the broadcast schedules on it gets to run.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // The assertion expects getAllCallRecords to list the newest call first.
        assertEquals("5550142", app.getAppComponent().getDatabaseHelper().getAllCallRecords().get(0).getNumber());
    }

    @Test
    public void contactSyncNamesANumber() {
        MainLogActivity main = MainScreen.open();
        // The contact and call appear only after the main screen opened and the call is imported
        // directly, so only the contact sync can put the name on the row that the wait polls for.
        FakePhone.addContact("Bob Stone", "555-0142", Phone.TYPE_WORK);
        FakePhone.addCall("5550142", Calls.OUTGOING_TYPE, 20, now);
        app.getAppComponent().getCallLogManager().syncCallLog(app);
        MainScreen.syncContacts();
        ListView list = callList(main, 0);
        Background.waitUntil(() -> rows(list).contains("Bob Stone 5550142"));
    }

    @Test
    public void twentyFourHourSettingChangesTheListsTimes() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment preferences = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content);
        ((CheckBoxPreference) preferences.findPreference("pref_24_hour")).setChecked(true);

        MainLogActivity main = MainScreen.open();
        ListView list = callList(main, 0);
        // Adapter position 1 holds the setUp call; its time must use the 24-hour HH pattern, so a
        // call at 1:30 pm reads 13:30 rather than 01:30.
        String time = text(list.getAdapter().getView(1, null, list), R.id.txtCallTime);
        assertEquals(new java.text.SimpleDateFormat("MMM dd HH:mm", java.util.Locale.US)
                .format(new java.util.Date(now - 3600_000L)), time);
    }

    @Test
    public void retentionRefusesAnEmptyPeriodAndSavesAGoodOne() {
        RetentionActivity retention = Robolectric.buildActivity(RetentionActivity.class).setup().get();
        ((RadioButton) retention.findViewById(R.id.radioButtonLimitedRetention)).setChecked(true);
        // Back with limited retention chosen but no period must show the warning and keep the
        // screen open.
        retention.onBackPressed();
        assertEquals(retention.getString(R.string.retention_period_warning), dialogMessage());
        assertFalse(retention.isFinishing());

        ((RadioButton) retention.findViewById(R.id.radioRetentionDays)).setChecked(true);
        ((EditText) retention.findViewById(R.id.editRetentionPeriod)).setText("30");
        // With days and 30 set, Back asks for confirmation naming the last 30 days; confirming
        // saves DELETE_OLD, DAYS and 30, which updateCallLog later uses to remove records older
        // than 30 days.
        retention.onBackPressed();
        assertTrue(dialogMessage().contains("last 30 days"));
        MainScreen.confirmDialog();

        assertTrue(retention.isFinishing());
        RetentionSettings saved = app.getAppComponent().getDatabaseHelper().getRetentionPolicy();
        assertEquals(RetentionSettings.RetentionPolicy.DELETE_OLD, saved.getPolicy());
        assertEquals(RetentionSettings.RetentionUnit.DAYS, saved.getUnit());
        assertEquals(30, saved.getValue());
    }

    @Test
    public void removeAdsStaysUnpaidUntilAPurchaseCompletes() throws Exception {
        MainLogActivity main = MainScreen.open();
        View adView = main.findViewById(R.id.adView);
        assertTrue(main.findViewById(R.id.frameContainer).getHeight() > 0);
        // With no billing connection, the remove-ads item only shows the unavailable message,
        // leaving the ads visible and pro status unset.
        shadowOf(main).clickMenuItem(R.id.action_remove_ads);
        assertEquals(main.getString(R.string.purchase_unavailable), dialogMessage());
        assertFalse(Prefs.isProCustomer());
        assertEquals(View.VISIBLE, adView.getVisibility());

        // only this test's own call completes the purchase
        AdControllerImpl adController = new AdControllerImpl(main);
        // The activity is passed as the AdStateListener, so this controller's blocked and hidden
        // callbacks reach the activity's ad view.
        adController.loadAds(main);
        // The purchase carries product remove_ads, purchase state 0 and acknowledged true, which
        // the controller must accept as a completed removal.
        Purchase purchase = new Purchase("{\"productId\":\"remove_ads\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"token\",\"acknowledged\":true}", "signature");
        // Delivers an OK billing result with that purchase; after idle, pro status must be saved
        // and the ad view gone.
        adController.onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(purchase));
        idle();
        assertTrue(Prefs.isProCustomer());
        assertEquals(View.GONE, adView.getVisibility());
    }
}
