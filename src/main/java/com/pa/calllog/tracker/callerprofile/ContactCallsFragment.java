/*
 * Lists every call-log record for one number, taken from the fragment arguments, in a vertical
 * RecyclerView. onViewCreated injects the CallLogDatabase, queries it once, and hands the list to
 * CallHistoryAdapter. The adapter turns each record into a row through CallHistoryViewHolder. Each
 * row shows the start as a short date and as a date with time, plus a formatted duration, a
 * call-type icon and the number.
 */
package com.pa.calllog.tracker.callerprofile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pa.calllog.tracker.CHMApp;
import com.pa.calllog.tracker.R;
import com.pa.calllog.tracker.database.CallLogDatabase;
import com.pa.calllog.tracker.model.CallLogItem;
import com.pa.calllog.tracker.util.CallUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class ContactCallsFragment extends Fragment {

    @Inject
    CallLogDatabase callRepository;

    private String callerNumber;

    private RecyclerView historyList;

    /**
     * dateFormat gives an abbreviated month and a two-digit day in the default locale.
     * dateTimeFormat adds 12-hour time with an AM/PM marker and always uses US month names.
     */
    private DateFormat dateFormat = new SimpleDateFormat("MMM dd");
    private DateFormat dateTimeFormat = new SimpleDateFormat("MMM dd hh:mm a", Locale.US);

    /**
     * Maps missed, outgoing and incoming calls to their small icons. Any other type falls back to
     * the incoming icon.
     */
    private int iconForCallType(CallLogItem.CallType type) {
        int icon;
        switch (type) {
            case CALL_INCOMING:
                icon = R.drawable.incoming_small;
                break;
            case CALL_OUTGOING:
                icon = R.drawable.outgoing_small;
                break;
            case CALL_MISSED:
                icon = R.drawable.missed_small;
                break;
            default:
                icon = R.drawable.incoming_small;
        }
        return icon;
    }


    public static ContactCallsFragment newInstance(String number) {
        ContactCallsFragment fragment = new ContactCallsFragment();
        Bundle args = new Bundle();
        args.putString("caller_number", number);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_calls, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created through newInstance, since arguments are read here without
        // a null check.
        callerNumber = getArguments().getString("caller_number");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CHMApp app = (CHMApp) getActivity().getApplication();
        app.getAppComponent().inject(this);


        historyList = (RecyclerView) view.findViewById(R.id.listUserHistory);
        historyList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // When the query returns null, no adapter is attached and the list stays empty.
        List<CallLogItem> calls = callRepository.getCallRecordsByNumber(callerNumber);

        if (calls != null) {
            historyList.setAdapter(new CallHistoryAdapter(getActivity(), calls));
        }

    }

    /**
     * Looks up the row's child views once per inflated layout, so rebinding a recycled row only
     * sets new values.
     */
    private class CallHistoryViewHolder extends RecyclerView.ViewHolder {

        private ImageView callTypeIcon;
        private TextView callTimeText;
        private TextView dateText;
        private TextView durationText;
        private TextView numberText;

        public CallHistoryViewHolder(View itemView) {
            super(itemView);
            callTypeIcon = (ImageView) itemView.findViewById(R.id.imgCallTypeRecents);
            callTimeText = (TextView) itemView.findViewById(R.id.txtCallTimeRecents);
            dateText = (TextView) itemView.findViewById(R.id.txtRecentsCallDate);
            durationText = (TextView) itemView.findViewById(R.id.txtDurationRecents);
            numberText = (TextView) itemView.findViewById(R.id.txtNumberRecents);
        }

        void bind(CallLogItem item) {

            // Both the date column and the time column are derived from the same start date, each
            // formatted with its own pattern.
            dateText.setText(dateFormat.format(item.getStartDate()));
            durationText.setText(CallUtils.formatDuration(item.getDuration()));
            callTimeText.setText(dateTimeFormat.format(item.getStartDate()));
            // The icon is applied as a background resource rather than as the image content.
            callTypeIcon.setBackgroundResource(iconForCallType(item.getType()));
            numberText.setText(item.getNumber());
        }
    }

    private class CallHistoryAdapter extends RecyclerView.Adapter<CallHistoryViewHolder> {

        private List<CallLogItem> calls;

        public CallHistoryAdapter(Context ctx, List<CallLogItem> calls) {
            this.calls = calls;
        }

        @Override
        public int getItemCount() {

            // A null list reports zero rows instead of failing.
            if (calls == null) {
                return 0;
            } else {
                return calls.size();
            }
        }

        @Override
        public CallHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(CallHistoryViewHolder holder, int position) {
            bindHolder(holder, position);

        }

        /**
         * Both public helpers hold the real work, and the RecyclerView overrides above only
         * delegate to them.
         */
        public void bindHolder(CallHistoryViewHolder holder, int pos) {
            holder.bind(calls.get(pos));
        }

        public CallHistoryViewHolder createHolder(ViewGroup parent,
                                                                 int viewType) {
            // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_list_item, parent, false);

            return new CallHistoryViewHolder(view);
        }
    }
}
