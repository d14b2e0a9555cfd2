/*
 * Shows a small focusable popup of actions for one call-log entry (call, SMS, details, fake call,
 * edit and delete) and reports the chosen action to a CallOptionsListener. The constructor
 * inflates the menu, labels the call and SMS items with the entry's number, and points all six
 * items at one shared click handler. That handler closes the popup before it forwards the entry or
 * its number, and showAt places the popup at window coordinates.
 */
package com.pa.calllog.tracker.calllog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pa.calllog.tracker.R;
import com.pa.calllog.tracker.model.CallLogEntry;

public class CallOptionsPopup extends PopupWindow {

    private CallLogEntry entry;
    private TextView callItem;
    private TextView smsItem;
    private TextView detailsItem;
    private TextView addFakeCallItem;
    private TextView editItem;
    private TextView deleteItem;
    View view;

    private CallOptionsListener listener;

    private Context context;

    /**
     * Closes the popup first, then picks the action by comparing the clicked view with each stored
     * item reference.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            if (v == callItem) {
                listener.onCall(entry.number);
            } else if (v == smsItem) {
                listener.onSms(entry.number);
            } else if (v == detailsItem) {
                listener.onDetails(entry.number);
            } else if (v == addFakeCallItem) {
                listener.onAddFakeCall(entry);
            } else if (v == editItem) {
                listener.onEdit(entry);
            } else if (v == deleteItem) {
                listener.onDelete(entry);
            }
        }
    };


    public CallOptionsPopup(Context context, CallLogEntry entry, CallOptionsListener listener) {
        super(context);

        this.entry = entry;
        this.context = context;
        this.listener = listener;

        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.popup_options_calllog, null);

        setContentView(view);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // An empty drawable background, together with the focusable and outside-touchable flags,
        // lets a touch outside the popup or the back key dismiss it.
        setBackgroundDrawable(new BitmapDrawable(context.getResources()));
        setFocusable(true);
        setOutsideTouchable(true);

        callItem = (TextView) view.findViewById(R.id.txtCallContact);
        smsItem = (TextView) view.findViewById(R.id.txtSMSContact);
        detailsItem = (TextView) view.findViewById(R.id.txtContactDetails);
        addFakeCallItem = (TextView) view.findViewById(R.id.txtAddFakeCall);
        editItem = (TextView) view.findViewById(R.id.txtEditContact);
        deleteItem = (TextView) view.findViewById(R.id.txtDeleteContact);

        // Without an entry, the call and SMS items keep the text from the layout.
        if (this.entry != null) {
            callItem.setText(this.context.getString(R.string.call_contact) + " " + this.entry.number);
            smsItem.setText(this.context.getString(R.string.sms_contact) + " " + this.entry.number);
        }

        callItem.setOnClickListener(itemClickListener);
        smsItem.setOnClickListener(itemClickListener);
        detailsItem.setOnClickListener(itemClickListener);
        addFakeCallItem.setOnClickListener(itemClickListener);
        editItem.setOnClickListener(itemClickListener);
        deleteItem.setOnClickListener(itemClickListener);
    }

    /**
     * x and y are offsets from the top-left corner of the window that holds anchor.
     */
    public void showAt(View anchor, int x, int y) {
        showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, x, y);
    }

    public interface CallOptionsListener {
        void onCall(String phoneNo);

        void onSms(String phoneNo);

        void onDetails(String phoneNo);

        void onEdit(CallLogEntry entry);

        void onDelete(CallLogEntry entry);

        void onAddFakeCall(CallLogEntry entry);
    }
}
