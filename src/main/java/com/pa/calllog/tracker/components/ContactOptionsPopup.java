/*
 * Shows a popup of actions for one call log entry and sends the chosen action to the right
 * handler. The constructor inflates the layout and wires its six option views to one shared click
 * listener. That listener closes the popup first, then dispatches on which view was tapped. Call
 * and message go through Utils, and editing opens the saved contact or an edit-or-insert screen.
 * Details, fake call and delete go to abstract methods that a subclass must implement. Callers
 * construct the popup and then call show with window coordinates.
 */
package com.pa.calllog.tracker.components;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pa.calllog.tracker.R;
import com.pa.calllog.tracker.beans.CallLogDisplayBean;
import com.pa.calllog.tracker.util.Utils;

/*
* Popup class for showing contact selection options
* */

public abstract class ContactOptionsPopup extends PopupWindow {

    private Context _context;
    private CallLogDisplayBean _callLog;

    View contentView;

    private TextView txtCall;
    private TextView txtMessage;
    private TextView txtDetails;
    private TextView txtAddFakeCall;
    private TextView txtEditContact;
    private TextView txtDeleteLogs;

    public ContactOptionsPopup(Context context, CallLogDisplayBean callLog) {
        super(context);
        _callLog = callLog;
        _context = context;

        contentView = LayoutInflater.from(context).inflate(R.layout.popup_options_calllog, null);
        setContentView(contentView);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        // PopupWindow depends on a background drawable to close on outside touches, so an empty
        // bitmap drawable is set for setOutsideTouchable to take effect.
        setBackgroundDrawable(new BitmapDrawable(context.getResources()));

        setFocusable(true);
        setOutsideTouchable(true);

        txtCall = (TextView) contentView.findViewById(R.id.txtCallContact);
        txtMessage = (TextView) contentView.findViewById(R.id.txtSMSContact);
        txtDetails = (TextView) contentView.findViewById(R.id.txtContactDetails);
        txtAddFakeCall = (TextView) contentView.findViewById(R.id.txtAddFakeCall);
        txtEditContact = (TextView) contentView.findViewById(R.id.txtEditContact);
        txtDeleteLogs = (TextView) contentView.findViewById(R.id.txtDeleteContact);

        // With no call log, the call and SMS labels keep the layout's own text instead of having
        // the number appended.
        if(_callLog != null) {
            txtCall.setText(_context.getString(R.string.call_contact) + " " + _callLog.number);
            txtMessage.setText(_context.getString(R.string.sms_contact) + " " + _callLog.number);
        }

        txtCall.setOnClickListener(clickListener);
        txtMessage.setOnClickListener(clickListener);
        txtDetails.setOnClickListener(clickListener);
        txtAddFakeCall.setOnClickListener(clickListener);
        txtEditContact.setOnClickListener(clickListener);
        txtDeleteLogs.setOnClickListener(clickListener);
    }

    /**
     * Instance field initializers run after super() but before the rest of the constructor body,
     * so this listener already exists when the constructor assigns it to the views.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is dismissed before every action, so it is gone when an activity or dialog
            // opens.
            dismiss();
            // Views are matched by reference against the fields captured in the constructor.
            if(v == txtCall){
                Utils.callContact(_context, _callLog.number);
            }
            else if(v == txtMessage){
                Utils.messageContact(_context, _callLog.number);

            }
            else if(v == txtDetails) {
                showContactDetails(_callLog.number);
            }
            else if(v == txtAddFakeCall) {
                addFakeCall(_callLog.number);
            }
            else if(v == txtEditContact) {
                // A contactID of 0 is treated as no saved contact, so the number is passed to the
                // edit-or-insert flow instead.
                if(_callLog.contactID != 0) {
                    Utils.showContactDetails(_context, _callLog.contactID);
                }
                else {
                    Utils.editOrInsertContact(_context, _callLog.number);
                }
            }
            else if(v == txtDeleteLogs) {
                deleteLogs(_callLog);
            }
        }
    };

    protected abstract void showContactDetails(String number);

    /**
     * x and y are offsets from the top-left of the window, and the anchor only identifies the
     * window to attach to.
     */
    public void show(View anchor, int x, int y) {
        showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, x, y);
    }

    public abstract void deleteLogs(CallLogDisplayBean callLog);
    public abstract void addFakeCall(String number);
}
