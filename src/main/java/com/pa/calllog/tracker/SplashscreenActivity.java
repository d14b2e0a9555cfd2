/*
 * Startup screen that lets the user into MainLogActivity only after a policy dialog, runtime
 * permissions and a first data sync. After the policy is accepted, continueStartup either starts
 * syncing at once on devices without runtime permissions, or one second later starts a chain:
 * phone state, then contacts, then call log, then storage, each step requested from the previous
 * success callback. Once phone state and contacts are granted and storage has an answer either
 * way, checkSyncPermissions starts syncThread. syncThread initializes the repositories, fills the
 * contact table when it is empty, clears the first-sync flag and opens the main screen. Denying
 * phone state, contacts or call log ends the activity through a dialog.
 */
package com.pa.calllog.tracker;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.pa.calllog.tracker.ads.AdContracts.AdController;
import com.pa.calllog.tracker.ads.AdContracts.AdStateListener;
import com.pa.calllog.tracker.ads.AdControllerImpl;
import com.pa.calllog.tracker.analytics.EventTracker;
import com.pa.calllog.tracker.callback.PolicyListener;
import com.pa.calllog.tracker.callerprofile.PolicyDialogFragment;
import com.pa.calllog.tracker.repository.ActivityNavigator;
import com.pa.calllog.tracker.repository.CallLogRepository;
import com.pa.calllog.tracker.database.CallLogDatabase;
import com.pa.calllog.tracker.model.ContactDetails;
import com.pa.calllog.tracker.service.ContactSyncService;
import com.pa.calllog.tracker.support.Logger;
import com.pa.calllog.tracker.util.CallUtils;
import com.pa.calllog.tracker.util.Prefs;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import permissions.dispatcher.PermissionRequest;

public class SplashscreenActivity extends AppCompatActivity implements AdStateListener {

    /**
     * Reads as true until syncThread finishes. While true, Back is ignored, and on an empty
     * database the first-sync text is shown.
     */
    private static final String PREF_FIRST_SYNC = "pref_first_sync";
    private CHMApp app;
    // -10 means the permission has not been answered yet
    private int phoneStatePermissionState = -10;
    private int contactsPermissionState = -10;
    private AdController adController;

    @Inject
    CallLogDatabase database;
    @Inject
    CallLogRepository startupInitializer;
    @Inject
    ActivityNavigator callLogInitializer;
    @Inject
    EventTracker analyticsLogger;

    /**
     * A Thread can be started only once, so checkSyncPermissions checks isAlive and swallows the
     * exception a second start would throw after the thread has finished.
     */
    Thread syncThread = new Thread() {

        @Override
        public void run() {
            try {
                // Only creates the shared tracker ahead of time. Any failure is ignored, so the
                // sync still runs.
                app.getAnalyticsTracker();
            } catch (Exception ignored) {
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            callLogInitializer.initialize(getApplicationContext());
            startupInitializer.initialize();
            boolean contactsAllowed = true;
            // Before runtime permissions, contacts count as allowed. After that, READ_CONTACTS
            // must actually be granted.
            if (CallUtils.isRuntimePermissionSupported() && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                contactsAllowed = false;
            }
            // Runs only when the contact table is empty. Each distinct number stored by the
            // database is looked up in the device contacts, and numbers with no match are left
            // out.
            if (contactsAllowed && database.getContactCount() == 0) {
                List<String> numbers = database.getDistinctNumbers();
                List<ContactDetails> contactDetailsList = new ArrayList<>();
                for (String number : numbers) {
                    ContactDetails details = CallUtils.findContact(getApplicationContext(), number);
                    if (details != null) {
                        contactDetailsList.add(details);
                    }
                }
                database.replaceContacts(contactDetailsList, true);
            }
            // commit writes synchronously, so the flag is on disk before the main screen opens and
            // before Back is re-enabled.
            prefs.edit().putBoolean(PREF_FIRST_SYNC, false).commit();
            runOnUiThread(launchMainRunnable);
        }
    };

    Runnable launchMainRunnable = new Runnable() {

        @Override
        public void run() {
            Intent i = new Intent(getApplicationContext(), MainLogActivity.class);
            startActivity(i);
            // Finishing removes the splash screen, so Back from the main screen does not return to
            // it.
            finish();
        }
    };

    /**
     * Allow calls proceed, which asks the system for the permission, and Deny calls cancel, which
     * reports a denial.
     */
    private void showRationaleDialog(int resId, PermissionRequest permissionCallback) {
        Logger.log("Rationale : " + getString(resId));
        new AlertDialog.Builder(this)
                .setMessage(resId)
                .setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        permissionCallback.proceed();
                    }
                })
                .setNegativeButton(R.string.deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        permissionCallback.cancel();
                    }
                })
                .show();
    }

    /**
     * The dialog cannot be cancelled, so startup continues only through accept. Accepting stores
     * the choice, and declining closes the activity.
     */
    private void showPolicyDialog() {
        final PolicyListener policyListener = new PolicyListener() {
            @Override
            public void onPolicyAccepted() {
                Prefs.acceptPolicy();
                continueStartup();
            }

            @Override
            public void onPolicyDeclined() {
                finish();
            }
        };

        PolicyDialogFragment dialogFragment = new PolicyDialogFragment();
        dialogFragment.setPolicyListener(policyListener);
        dialogFragment.setCancelable(false);
        dialogFragment.show(getSupportFragmentManager(), "Policy");
    }

    private void continueStartup() {
        database.getHiddenContactNumbers();
        if (!CallUtils.isRuntimePermissionSupported()) {
            startService(new Intent(this, ContactSyncService.class));
            syncThread.start();
        } else {
            // On runtime-permission devices the chain starts one second later, beginning with
            // phone state.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestPhoneStatePermissionLater();
                }
            }, 1000);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The first-sync message appears only while the flag is unset and the database has no
        // records, meaning a true first run.
        if (prefs.getBoolean(PREF_FIRST_SYNC, true) && database.countCallRecordsAfter(0) == 0) {
            findViewById(R.id.txtFirstSyncSplash).setVisibility(View.VISIBLE);
        }
        // The ad controller is created only here, after the policy is accepted. onDestroy
        // therefore checks Prefs.isPolicyAccepted before destroying it.
        adController = new AdControllerImpl(this);
        adController.loadAds(this);
    }

    private void requestPhoneStatePermissionLater() {
        PermissionRequester.requestPhoneStatePermission(this);
    }

    private boolean checkSyncPermissions() {
        Logger.log("Check permissions to sync");
        // When both are granted, the sync starts (once) and true is returned. When both are
        // answered but not both granted, the activity finishes. In every other case, false means
        // the answers are still pending.
        if (phoneStatePermissionState == PackageManager.PERMISSION_GRANTED && contactsPermissionState == PackageManager.PERMISSION_GRANTED) {
            try {
                if (!syncThread.isAlive()) {
                    syncThread.start();
                }
            } catch (Exception ignored) {
            }
            return true;
        } else if (contactsPermissionState != -10 && phoneStatePermissionState != -10) {
            finish();
            return true;
        }
        return false;
    }

    private void showPermissionDeniedDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.perm_denied_finish)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onAdBlocked(boolean isBlocked) {
    }

    @Override
    public void onAdHidden() {
    }

    @Override
    public void onBackPressed() {
        // Back is ignored until the first sync has completed.
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(PREF_FIRST_SYNC, true)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = CHMApp.getInstance();
        // Injection must happen before continueStartup, because that method uses the injected
        // database.
        app.getAppComponent().inject(this);
        setContentView(R.layout.activity_splashscreen);
        if (Prefs.isPolicyAccepted()) {
            continueStartup();
        } else {
            showPolicyDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // The ad controller is cleaned up in every build type except debug. The try ignores
        // failures during cleanup.
        if (!BuildConfig.BUILD_TYPE.equalsIgnoreCase("debug") && Prefs.isPolicyAccepted()) {
            try {
                adController.destroy(this);
            } catch (Exception ignored) {
            }
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionRequester.handlePermissionResult(this, requestCode, grantResults);
    }

    /**
     * The storage answer does not block the sync. Granted or denied, the same readiness check
     * follows.
     */
    void onStoragePermissionGranted() {
        Logger.log("Check Storage permission");
        checkSyncPermissions();
    }

    void onStoragePermissionDenied() {
        analyticsLogger.logEvent("permission_denied", "Storage", "Splashscreen");
        checkSyncPermissions();
    }

    void onContactsPermissionGranted() {
        Logger.log("Check Contacts permission");
        // Contact syncing begins as soon as contacts are granted, and the chain then moves on to
        // the call-log request.
        startService(new Intent(this, ContactSyncService.class));
        contactsPermissionState = PackageManager.PERMISSION_GRANTED;
        PermissionRequester.requestCallLogPermission(this);
    }

    void onContactsPermissionDenied() {
        analyticsLogger.logEvent("permission_denied", "READ_CONTACTS", "Splashscreen");
        showPermissionDeniedDialog();
    }

    void onPhoneStatePermissionGranted() {
        Logger.log("Check phone state permission");
        // Recording the grant here is what later allows checkSyncPermissions to start the sync.
        phoneStatePermissionState = PackageManager.PERMISSION_GRANTED;
        PermissionRequester.requestContactsPermission(this);
    }

    void onPhoneStatePermissionDenied() {
        analyticsLogger.logEvent("permission_denied", "PHONE_STATE", "Splashscreen");
        showPermissionDeniedDialog();
    }

    void showCallLogRationale(PermissionRequest callback) {
        showRationaleDialog(R.string.perm_read_logs, callback);

    }

    void showStorageRationale(PermissionRequest callback) {
        showRationaleDialog(R.string.perm_storage, callback);
    }

    void showContactsRationale(PermissionRequest callback) {
        showRationaleDialog(R.string.perm_req_contacts, callback);
    }

    void showPhoneStateRationale(PermissionRequest callback) {
        showRationaleDialog(R.string.perm_req_phone, callback);
    }

    void onCallLogPermissionDenied() {
        showPermissionDeniedDialog();
        analyticsLogger.logEvent("permission_denied", "READ_LOG", "Splashscreen");
    }

    /**
     * Despite its name, this advances the chain to the storage request. It runs both when the call
     * log was already granted and after the system grants it.
     */
    void checkCallLogPermission() {
        Logger.log("Check call log read permission");
        PermissionRequester.requestStoragePermission(this);
    }
}
