/*
 * Lists the text messages exchanged with one number, newest first, each with its body, date and a
 * sent or received label. The number comes from the arguments that newInstance sets. When the view
 * is built, every SMS is read from the provider in date order. Those whose address matches the
 * number are kept and bound to the list rows through a SimpleAdapter.
 */
package com.pa.calllog.tracker.callerprofile;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.Telephony.Sms;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;

import com.pa.calllog.tracker.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The SMS messages exchanged with one number, newest first.
 */
public class MessagesFragment extends Fragment {

    /**
     * Map keys for each row, in the same order as the view ids they are bound to in onViewCreated.
     */
    private static final String[] KEYS = {Sms.BODY, Sms.DATE, Sms.TYPE};

    private String callerNumber;
    /**
     * Uses a twelve-hour clock with AM/PM in US English, for example Mar 05 02:30 PM.
     */
    private DateFormat dateFormat = new SimpleDateFormat("MMM dd hh:mm a", Locale.US);

    public static MessagesFragment newInstance(String number) {
        MessagesFragment fragment = new MessagesFragment();
        Bundle args = new Bundle();
        args.putString("caller_number", number);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callerNumber = getArguments().getString("caller_number");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_messages, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView messageList = (ListView) view.findViewById(R.id.listMessages);
        // When no message matches, or the query returns no cursor, the list is empty and this text
        // shows instead.
        messageList.setEmptyView(view.findViewById(R.id.txtNoMessages));
        messageList.setAdapter(new SimpleAdapter(getActivity(), readMessages(), R.layout.message_list_item, KEYS,
                new int[]{R.id.txtMessageBody, R.id.txtMessageDate, R.id.txtMessageType}));
    }

    private List<Map<String, String>> readMessages() {
        List<Map<String, String>> messages = new ArrayList<>();
        // No selection is passed because the address match is done in Java below, so every message
        // is read. The column order here fixes indexes 0 to 3 used in the loop.
        Cursor cursor = getActivity().getContentResolver().query(Sms.CONTENT_URI,
                new String[]{Sms.ADDRESS, Sms.BODY, Sms.DATE, Sms.TYPE}, null, null, Sms.DATE + " DESC");
        if (cursor == null) {
            return messages;
        }
        while (cursor.moveToNext()) {
            // PhoneNumberUtils.compare lets numbers that are written differently match, so an
            // address stored with spaces or dashes still matches the caller's number.
            if (PhoneNumberUtils.compare(callerNumber, cursor.getString(0))) {
                Map<String, String> message = new HashMap<>();
                message.put(Sms.BODY, cursor.getString(1));
                message.put(Sms.DATE, dateFormat.format(new Date(cursor.getLong(2))));
                // Only MESSAGE_TYPE_SENT shows as sent; inbox and every other type show as
                // received.
                message.put(Sms.TYPE, getString(cursor.getInt(3) == Sms.MESSAGE_TYPE_SENT ? R.string.sent : R.string.received));
                messages.add(message);
            }
        }
        cursor.close();
        return messages;
    }
}
