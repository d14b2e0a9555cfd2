/*
 * Shows a small popup of actions for one call-log entry: call, text, open details, add a fake
 * call, view or add the contact, and delete logs. The constructor inflates the layout, sizes the
 * window to wrap its content, lets outside touches close it, and wires all six text views to one
 * shared listener. That listener dismisses the popup, identifies the tapped view by reference and
 * dispatches on it; every action works from the entry passed to the constructor. What deletion
 * does is left to the subclass through the abstract deleteLogs. Callers construct the popup and
 * then call show.
 */
package com.pa.calllog.tracker.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pa.calllog.tracker.AddFakeCallActivity;
import com.pa.calllog.tracker.ContactsDetailsActivity;
import com.pa.calllog.tracker.R;
import com.pa.calllog.tracker.components.CallLogEntity;
import com.pa.calllog.tracker.components.ContactsEntity;
import com.pa.calllog.tracker.util.AnalyticsUtil;
import com.pa.calllog.tracker.util.Utils;

public abstract class ContactOptionsPopup extends PopupWindow {

    private Context _context;
    private CallLogEntity _callLog;
    View contentView;
    private TextView txtCall, txtMessage, txtDetails, txtAddFakeCall, txtEditContact, txtDeleteLogs;
    /**
     * Views are matched by identity against the fields below, which the constructor assigns before
     * any listener is attached.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dismissing first closes the popup whichever action follows, including starting a new
            // activity or deleting.
            dismiss();

            if (v == txtCall) {
                Utils.callContact(_context, _callLog.getNumber());
            } else if (v == txtMessage) {
                Utils.messageContact(_context, _callLog.getNumber());
            } else if (v == txtDetails) {
                Intent contactIntent = new Intent(_context,
                        ContactsDetailsActivity.class);
                // Both the details screen and the fake-call screen receive the number under the
                // extra key "phone_number".
                contactIntent.putExtra("phone_number", _callLog.getNumber());
                _context.startActivity(contactIntent);
            } else if (v == txtAddFakeCall) {
                Intent fakeIntent = new Intent(_context,
                        AddFakeCallActivity.class);
                fakeIntent.putExtra("phone_number", _callLog.getNumber());
                _context.startActivity(fakeIntent);
            } else if (v == txtEditContact) {

                ContactsEntity contactDetails = Utils.lookupContactDetails(_context, _callLog.getNumber());
                // A contact ID of 0 is taken to mean no saved contact, so the insert-or-edit flow
                // opens. Otherwise the existing contact is shown. Each branch logs an analytics
                // event with value 1.
                if (contactDetails.getContactID() != 0) {
                    Utils.showContactDetails(_context, contactDetails.getContactID());
                    AnalyticsUtil.getInstance(_context).sendEvent("Show Contact", "Contact Details", "Contact Details", 1L);
                } else {
                    Utils.editOrInsertContact(_context, _callLog.getNumber());
                    AnalyticsUtil.getInstance(_context).sendEvent("Add Contact", "Contact Details", "Contact Details", 1L);
                }
            } else if (v == txtDeleteLogs) {
                deleteLogs(_callLog);
            }

        }
    };

    public ContactOptionsPopup(Context context, CallLogEntity callLog) {
        super(context);

        this._callLog = callLog;
        this._context = context;

        contentView = LayoutInflater.from(context).inflate(
                R.layout.popup_contact_options, null);
        setContentView(contentView);
        setHeight(LayoutParams.WRAP_CONTENT);
        setWidth(LayoutParams.WRAP_CONTENT);
        // An empty BitmapDrawable gives the window a non-null background, which older Android
        // versions need before outside touches and the back key can dismiss a PopupWindow.
        setBackgroundDrawable(new BitmapDrawable(context.getResources()));
        setFocusable(true);
        setOutsideTouchable(true);

        txtCall = (TextView) contentView.findViewById(R.id.txtCallContact);
        txtMessage = (TextView) contentView.findViewById(R.id.txtSMSContact);
        txtDetails = (TextView) contentView.findViewById(R.id.txtContactDetails);
        txtAddFakeCall = (TextView) contentView.findViewById(R.id.txtAddFakeCall);
        txtEditContact = (TextView) contentView.findViewById(R.id.txtEditContact);
        txtDeleteLogs = (TextView) contentView.findViewById(R.id.txtDeleteContact);

        // The call and message labels append the entry's number to the localised action text.
        txtCall.setText(_context.getString(R.string.call_contact) + " " + _callLog.getNumber());
        txtMessage.setText(_context.getString(R.string.sms_contact) + " " + _callLog.getNumber());

        txtCall.setOnClickListener(clickListener);
        txtMessage.setOnClickListener(clickListener);
        txtDetails.setOnClickListener(clickListener);
        txtAddFakeCall.setOnClickListener(clickListener);
        txtEditContact.setOnClickListener(clickListener);
        txtDeleteLogs.setOnClickListener(clickListener);
    }

    /**
     * Called after dismissal with the same entry the popup was built for.
     */
    public abstract void deleteLogs(CallLogEntity logEntity);

    public void show(View anchor, int x, int y) {
        // The anchor supplies the window in which the popup is placed. With Gravity.TOP, x and y
        // are offsets from the top of that window, not from the anchor view itself.
        showAtLocation(anchor, Gravity.TOP, x, y);
    }
}
