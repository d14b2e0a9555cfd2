/*
 * Shows the policy as a full-screen, borderless dialog with accept and decline buttons. Each
 * button dismisses the dialog, logs an event and notifies the PolicyListener. setPolicyListener
 * must be called before the user clicks, because both buttons do nothing while the listener is
 * null.
 */
package com.pa.calllog.tracker.callerprofile;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.pa.calllog.tracker.CHMApp;
import com.pa.calllog.tracker.R;
import com.pa.calllog.tracker.analytics.EventTracker;
import com.pa.calllog.tracker.callback.PolicyListener;

public class PolicyDialogFragment extends DialogFragment {

    EventTracker tracker;

    private PolicyListener policyListener;
    private Button acceptButton;
    private Button declineButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            // The title feature is requested here because this runs before the dialog's content is
            // set. The transparent background lets the layout draw its own edges.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return inflater.inflate(R.layout.dialog_policy, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tracker is injected through the application singleton in onCreate, so it exists
        // before either button can be clicked.
        CHMApp.getInstance().getAppComponent().inject(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        acceptButton = (Button) view.findViewById(R.id.btnAcceptPolicy);
        declineButton = (Button) view.findViewById(R.id.btnDeclinePolicy);

        acceptButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (policyListener != null) {
                    // The listener runs only if dismissing and logging both succeed. Any exception
                    // is swallowed, including one from the listener itself.
                    try {
                        dismiss();
                        tracker.logEvent("policy_accept", "Policy Accepted", "accept");
                        policyListener.onPolicyAccepted();
                    } catch (Exception ex) {
                    }
                }
            }
        });

        declineButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (policyListener != null) {
                    try {
                        dismiss();
                        tracker.logEvent("policy_accept", "Policy Declines", "decline");
                    } catch (Exception ex) {
                    }
                    // Unlike the accept handler, the listener call is outside the try block, so it
                    // runs even if dismissing or logging throws.
                    policyListener.onPolicyDeclined();
                }
            }
        });
    }

    public void setPolicyListener(PolicyListener policyListener) {
        this.policyListener = policyListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stretches the window to fill the screen. This runs in onStart because the dialog window
        // exists by then.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
