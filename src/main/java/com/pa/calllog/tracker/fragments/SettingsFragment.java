/*
 * Builds the settings screen from two preference XML files and handles two tappable entries.
 * "report_bug" opens a bug dialog whose text is sent by email with device details appended.
 * "rate_this_app" opens the app's store page.
 */
package com.pa.calllog.tracker.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.pa.calllog.tracker.R;
import com.pa.calllog.tracker.components.ReportBugDialog;

public class SettingsFragment extends PreferenceFragment {

	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.pref_general);
        addPreferencesFromResource(R.xml.pref_about_us);
        // Both keys must exist in the loaded XML files, because the findPreference results are
        // used without a null check.
        getPreferenceManager().findPreference("report_bug").setOnPreferenceClickListener(clickListener);
        getPreferenceManager().findPreference("rate_this_app").setOnPreferenceClickListener(clickListener);
    }
	
	private Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener() {
		
		@Override
		public boolean onPreferenceClick(Preference preference) {
			
			// Returns true only for the bug report; the rate entry and any other key fall through
			// to false.
			if (preference.getKey().equals("report_bug")) {
				ReportBugDialog reportBug = new ReportBugDialog(getActivity()) {
					
					@Override
					public void sendBugReport(String message) {
						// The dialog's send action hands the typed message to showMailOptions.
						showMailOptions(message);
					}
				};
				reportBug.show();
				return true;
			} else if (preference.getKey().equals("rate_this_app")) {
				
				// Builds a market URI from this app's package name; if no installed app handles
				// it, a toast is shown instead of the activity.
				Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getActivity(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
				}
			}
			return false;
		}
	};
	
	protected void showMailOptions(String message) {
		Intent i = new Intent(Intent.ACTION_SENDTO);

		// Uri.encode percent-encodes subject and body, so spaces and the newlines from getAppLog
		// survive inside the mailto query.
		Uri uri = Uri.parse("mailto:" + "bugreports@app.example" 
				+ "?subject=" + Uri.encode("Call History Manager") 
				+ "&body=" + Uri.encode(message + getAppLog()));
		
		i.setData(uri);

		// A chooser lets the user pick which app handles the ACTION_SENDTO intent.
		startActivity(Intent.createChooser(i, "Send Mail Using"));
	}
	
	private String getAppLog() {
		String build = "Build : " + Build.VERSION.SDK_INT;
		String manuf = "Manufacturer : " + Build.MANUFACTURER;
		String device = "Device : " + Build.PRODUCT;
		String modelNo = "Model : " + Build.MODEL;
		String version = "";
		try {
			version = "Version :\t" + getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Four newlines separate the message from the device lines. For example, "Crash on open"
		// is followed by the SDK level, manufacturer, product, model and, when the package lookup
		// succeeds, the version code. If the lookup fails, the last line is empty.
		return "\n\n\n\n" + build + "\n" + manuf + "\n" + device + "\n" + modelNo + "\n" + version;
	}
}
