/*
 * Shows the general and about preference screens and wires up their click handling. The bug
 * report, rating and privacy-policy entries share one listener keyed by preference key, while the
 * retention entry goes through a ForwardingListener built around this fragment. The fragment is
 * also that controller's ActionListener: its onAction opens RetentionActivity, and every activity
 * result is forwarded to the controller's onProgress. Bug reports append device details from
 * buildDeviceInfo and go out through an ACTION_SENDTO mail chooser.
 */
package com.pa.calllog.tracker.callerprofile;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import androidx.appcompat.app.AppCompatActivity;

import com.pa.calllog.tracker.R;
import com.pa.calllog.tracker.SettingsActivity;
import com.pa.calllog.tracker.calllog.BugReportDialog;
import com.pa.calllog.tracker.callback.ForwardingListener;
import com.pa.calllog.tracker.callback.contract.Callbacks;
import com.pa.calllog.tracker.retention.RetentionActivity;
import com.pa.calllog.tracker.util.CallUtils;
import com.pa.calllog.tracker.util.Prefs;

public class SettingsFragment extends PreferenceFragment implements Callbacks.ActionListener {
    private Callbacks.Listener retentionController;
    private Preference retentionPreference;


    private Preference.OnPreferenceClickListener preferenceClickListener =  new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Only the bug-report click reports itself handled by returning true; the rating and
            // privacy-policy branches act but still return false.
            if (preference.getKey().equals("report_bug")) {
                (new BugReportDialog(getActivity()) {

                    @Override
                    public void onSend(String message) {
                        sendBugReport(message);
                    }
                }).show();
                return true;
            } else if (preference.getKey().equals("rate_this_app")) {
                CallUtils.rateApp(getActivity());
            }else if(preference.getKey().equals("privacy_policy")){
                ((SettingsActivity) getActivity()).showFragment(new PrivacyPolicyFragment());
            }
            return false;
        }
    };

    /**
     * Produces a block of newline-separated device lines that is appended after the user's
     * message, with four leading newlines to set it apart from that text. If the package lookup
     * fails, the version line stays empty.
     */
    private String buildDeviceInfo() {
        String build = "Build : " + Build.VERSION.SDK_INT;
        String manufacturer = "Manufacturer : " + Build.MANUFACTURER;
        String product = "Device : " + Build.PRODUCT;
        String model = "Model : " + Build.MODEL;
        String versionName = "";
        try {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            // Records the numeric version code of this package.
            versionName = "Version :\t" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
		String pro= "PRO : " + Prefs.isProCustomer();
        return "\n\n\n\n" + build + "\n" + manufacturer + "\n" + product + "\n" + model + "\n" + versionName + "\n"+pro;
    }

    @Override
    public void onAction() {
        startActivity(new Intent(getActivity(), RetentionActivity.class));
    }

    @Override
    public void execute() {
    }

    protected void sendBugReport(String text) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
        // Uri.encode escapes the message and device details. The replace that follows turns the
        // remaining spaces, such as those in the subject, into %20 before parsing.
        String uriText = "mailto:feedback@mail.example?subject=Call History Manager&body=" + Uri.encode(text + buildDeviceInfo());
        Uri uri = Uri.parse(uriText.replace(" ", "%20"));
        emailIntent.setData(uri);
        startActivity(Intent.createChooser(emailIntent, "Send Mail Using"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to the controller, whatever the request code.
        retentionController.onProgress(requestCode, resultCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        retentionController=new ForwardingListener(this);
        // Both preference resources must be added before the findPreference lookups below. A key
        // missing from the loaded hierarchy yields null, and the setOnPreferenceClickListener
        // calls would then fail.
        addPreferencesFromResource(R.xml.pref_general);
        setHasOptionsMenu(true);

        addPreferencesFromResource(R.xml.pref_about_us);

        getPreferenceManager().findPreference("report_bug").setOnPreferenceClickListener(preferenceClickListener);
        getPreferenceManager().findPreference("rate_this_app").setOnPreferenceClickListener(preferenceClickListener);
        getPreferenceManager().findPreference("privacy_policy").setOnPreferenceClickListener(preferenceClickListener);

        retentionPreference = getPreferenceManager().findPreference("pref_retention_period");
        retentionPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                retentionController.onAction();
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.action_settings);
    }
}
