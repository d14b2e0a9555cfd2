/*
 * Screen for choosing how long call logs are kept: forever, or for a limited period counted in
 * days or in number of logs. The activity is the view half of a presenter pair. Choices on the
 * radio groups go to the presenter as policy and unit, and the typed period goes to applyPeriod on
 * back or Up. The presenter sends state back through showSettings, setPeriodInputEnabled and
 * showPeriodError. A policy description arrives through showPolicyDescription, which starts the
 * permission flow in LogPermissionHelper, and presenter.save runs only after the user accepts the
 * confirmation dialog.
 */
package com.pa.calllog.tracker.retention;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pa.calllog.tracker.R;
import com.pa.calllog.tracker.model.RetentionSettings;
import com.pa.calllog.tracker.support.Logger;
import com.pa.calllog.tracker.util.Dialogs;
import com.pa.calllog.tracker.util.Prefs;


import permissions.dispatcher.PermissionRequest;
public class RetentionActivity extends AppCompatActivity implements RetentionContract.RetentionView {


    private RetentionContract.RetentionPresenter presenter;
    private RadioGroup deleteModeGroup;
    private RadioGroup retentionModeGroup;
    private EditText retentionPeriodInput;

    /**
     * Shared by rationale prompts: Allow calls proceed, which here re-issues the system permission
     * request, and Deny calls cancel.
     */
    private void showRationaleDialog(@StringRes final int rationaleMessage, final PermissionRequest callback) {
        Logger.log("Rationale : " + getString(rationaleMessage));

        new android.app.AlertDialog.Builder(this).setMessage(rationaleMessage)
                .setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.proceed();
                    }
                })
                .setNegativeButton(R.string.deny, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.cancel();
                    }
                })
                .show();
    }

    /**
     * Pressing OK on this dialog finishes the activity, so the screen closes once a delete cannot
     * go ahead.
     */
    private void showFatalMessage(String message){
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).show();
    }

    /**
     * Needs execute() to have run first, since setPeriodInputEnabled and the period text use
     * retentionPeriodInput. For KEEP_FOREVER the period input is disabled and cleared; otherwise a
     * value such as 30 is shown as the text "30".
     */
    @Override
    public void showSettings(RetentionSettings settings) {

        RadioButton rbFullRetention = findViewById(R.id.radioButtonFullRetention);
        RadioButton rbLimitedRetention = findViewById(R.id.radioButtonLimitedRetention);

        if(settings.getPolicy() == RetentionSettings.RetentionPolicy.KEEP_FOREVER){
            rbFullRetention.setChecked(true);
            setPeriodInputEnabled(false);
        }
        else{
            setPeriodInputEnabled(true);
            rbLimitedRetention.setChecked(true);

            retentionPeriodInput.setText(settings.getValue()+"");
        }

        RadioButton rbDays = findViewById(R.id.radioRetentionDays);
        RadioButton rbLogs = findViewById(R.id.radioRetentionLogs);

        (settings.getUnit()==RetentionSettings.RetentionUnit.DAYS ? rbDays : rbLogs).setChecked(true);

    }

    /**
     * Calls the superclass directly because onBackPressed is overridden here; this is the only
     * place the default back handling is invoked.
     */
    @Override
    public void goBack() {
        super.onBackPressed();
    }

    /**
     * Back does not close the screen by itself; it hands the typed period to the presenter, and
     * the screen closes only if goBack is then called.
     */
    @Override
    public void onBackPressed() {
        presenter.applyPeriod(retentionPeriodInput.getText().toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_retention);

        // Assigned before start() and before any listener can fire, because every listener and
        // back handler calls into it.
        presenter = new RetentionPresenterImpl(this);

        // Initialize Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarRetention);

        setSupportActionBar(toolbar);

        // Setup settings for ActionBar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.retention_policy_title);

        presenter.start();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up also submits the period, and the superclass handling still runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            presenter.applyPeriod(retentionPeriodInput.getText().toString());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every permission result goes to the helper, which ignores request codes it did not
        // issue.
        LogPermissionHelper.onPermissionResult(this, requestCode, grantResults);
    }

    /**
     * Binds the views and listeners; the fields set here stay null until it runs, so it must come
     * before showSettings and setPeriodInputEnabled.
     */
    @Override
    public void execute() {

        deleteModeGroup = (RadioGroup) findViewById(R.id.radioGroupDeleteMode);
        retentionModeGroup = (RadioGroup) findViewById(R.id.radioGroupRetentionMode);
        retentionPeriodInput = (EditText) findViewById(R.id.editRetentionPeriod);

        retentionModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the full-retention button maps to DELETE_OLD.
                presenter.setPolicy(checkedId == R.id.radioButtonFullRetention ?
                        RetentionSettings.RetentionPolicy.KEEP_FOREVER : RetentionSettings.RetentionPolicy.DELETE_OLD);
            }
        });

        deleteModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Ids other than the two unit buttons leave the unit unchanged, for example -1
                // when the group's check is cleared.
                if (checkedId == R.id.radioRetentionLogs) {
                    presenter.setUnit(RetentionSettings.RetentionUnit.LOGS);
                } else if (checkedId == R.id.radioRetentionDays) {
                    presenter.setUnit(RetentionSettings.RetentionUnit.DAYS);
                }
            }
        });

        AdView mAdView = (AdView) findViewById(R.id.adViewRetention);
        // Ads load only for users who are not pro customers; for pro customers the ad view is
        // removed from the layout.
        if(!Prefs.isProCustomer()){
            AdRequest adRequest =
                    new AdRequest
                            .Builder().build();

            mAdView.loadAd(adRequest);
        }
        else {
            mAdView.setVisibility(View.GONE);
        }
    }

    void showWriteLogRationale(PermissionRequest callback) {
        showRationaleDialog(R.string.perm_write_log_delete, callback);
    }

    @Override
    public void showPolicyDescription(String description){
        // The description becomes the text of the confirmation dialog once WRITE_CALL_LOG is
        // granted.
        LogPermissionHelper.requestDeletePermission(this, description);
    }

    @Override
    public void setPeriodInputEnabled(boolean enabled) {
        findViewById(R.id.radioRetentionDays).setEnabled(enabled);
        findViewById(R.id.radioRetentionLogs).setEnabled(enabled);
        retentionPeriodInput.setEnabled(enabled);
        deleteModeGroup.setEnabled(true);

        // Disabling also clears the text, so back then submits an empty period.
        if(!enabled){
            retentionPeriodInput.setText("");
        }
    }

    @Override
    public void showPeriodError(String errorMessage) {
        Dialogs.showTitledAlert(this, R.string.error, R.string.retention_period_warning);
    }

    void showDeleteFailedMessage() {
       showFatalMessage(getString(R.string.delete_failed));
    }

    /**
     * Only the positive button triggers presenter.save; no listener is given for cancel.
     */
    void showDeleteConfirmation(String description) {
        Dialogs.showConfirmCancel(this, description, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                presenter.save();
            }
        }, null);
    }
}
