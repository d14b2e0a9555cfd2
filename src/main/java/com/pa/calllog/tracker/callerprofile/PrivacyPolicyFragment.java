/*
 * Shows the privacy policy layout as a platform fragment and sets the action bar title each time
 * it resumes, so the title is right again when the page returns to the front. Its host must be an
 * AppCompatActivity that has an action bar.
 */
package com.pa.calllog.tracker.callerprofile;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.pa.calllog.tracker.R;

/**
 * The privacy policy text, opened from the settings.
 */
public class PrivacyPolicyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_privacy_policy, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.privacy_policy);
    }
}
