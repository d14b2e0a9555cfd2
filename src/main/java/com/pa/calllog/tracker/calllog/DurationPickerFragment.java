/*
 * Dialog fragment for choosing a duration as minutes and seconds from two scrolling lists.
 * newInstance stores the title and the previous duration in seconds as arguments. When the view is
 * built, that duration is split into a minute row and a second row, which are highlighted and
 * scrolled into place. Tapping a row moves the highlight in its list; OK joins the two rows back
 * into seconds for the listener, and both buttons dismiss the dialog. Each list's adapter holds
 * its highlight and draws the padded numbers.
 */
package com.pa.calllog.tracker.calllog;

import android.app.Dialog;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pa.calllog.tracker.R;

/**
 * Duration picker dialog to select number of mins and secs. Default is 0 min 0 secs
 */
public class DurationPickerFragment extends DialogFragment {

    private static final String PARAM_TITLE = "title";
    private static final String PARAM_DURATION = "duration";
    private ListView mListViewMinutes;
    private ListView mListViewSeconds;
    private Button mBtnOK;
    private Button mBtnCancel;
    private TextView mTitleText;
    private DurationAdapter mMinutesAdapter;
    private DurationAdapter mSecondsAdapter;
    private String mTitle;
    /**
     * Duration in seconds: the previous value from the arguments, and then the value chosen when
     * OK is pressed.
     */
    private long mDuration;
    /**
     * Set from code after creation and not kept in the arguments, so a recreated dialog has no
     * listener and OK then just dismisses.
     */
    private OnDurationSetListener mDurationListener;

    public static DurationPickerFragment newInstance(String dialogTitle, long prevDuration) {
        DurationPickerFragment dialog = new DurationPickerFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_TITLE, dialogTitle);
        args.putLong(PARAM_DURATION, prevDuration);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle = getArguments().getString(PARAM_TITLE);
        // A missing duration counts as 0, which selects 00 and 00.
        mDuration = getArguments().getLong(PARAM_DURATION, 0);
        setHasOptionsMenu(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The layout carries its own title text, so the window's title bar is removed here, before
        // any content is placed in the dialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_duration_picker, container, false);

    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Pixel offset from the top of the list at which a selected row is placed when the list
        // scrolls to it.
        final int yPos = (int) getResources().getDimension(R.dimen.margin_50);

        mListViewMinutes = (ListView) view.findViewById(R.id.listDurationMins);
        // 100 rows give minutes 0 to 99; the seconds list below has 60 rows for 0 to 59.
        mMinutesAdapter = new DurationAdapter(100);
        mListViewMinutes.setAdapter(mMinutesAdapter);
        mListViewMinutes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // notifyDataSetChanged makes the visible rows redraw their colours for the new
                // highlight, and then the tapped row is scrolled to yPos.
                mMinutesAdapter.setItemSelection(position);
                mMinutesAdapter.notifyDataSetChanged();
                mListViewMinutes.setSelectionFromTop(position, yPos);
            }
        });

        mListViewSeconds = (ListView) view.findViewById(R.id.listDurationSecs);
        mSecondsAdapter = new DurationAdapter(60);
        mListViewSeconds.setAdapter(mSecondsAdapter);
        mListViewSeconds.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSecondsAdapter.setItemSelection(position);
                mSecondsAdapter.notifyDataSetChanged();
                mListViewSeconds.setSelectionFromTop(position, yPos);
            }
        });

        mBtnOK = (Button) view.findViewById(R.id.btnOK);
        mBtnOK.setOnClickListener(clickListener);
        mBtnCancel = (Button) view.findViewById(R.id.btnCancel);
        mBtnCancel.setOnClickListener(clickListener);
        mTitleText = (TextView) view.findViewById(R.id.txtTitleDurationPicker);
        mTitleText.setText(mTitle);

        // Splits the previous duration into rows; for example, 125 seconds gives minute row 2 and
        // second row 5.
        int secs = (int) mDuration % 60;
        int mins = (int) mDuration / 60;

        mSecondsAdapter.setItemSelection(secs);
        mMinutesAdapter.setItemSelection(mins);

        mSecondsAdapter.notifyDataSetChanged();
        mMinutesAdapter.notifyDataSetChanged();

        mListViewSeconds.setSelectionFromTop(secs, yPos);
        mListViewMinutes.setSelectionFromTop(mins, yPos);
    }

    public void setOnDurationSetListener(OnDurationSetListener durationListener) {
        this.mDurationListener = durationListener;
    }

    /**
     * Handle events for button clicks inside dialog
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mBtnOK) {
                // Rows map straight to values, so minute row 2 and second row 5 give 2 * 60 + 5 =
                // 125 seconds.
                mDuration = (mMinutesAdapter.getItemSelection() * 60) + mSecondsAdapter.getItemSelection();
                if (mDurationListener != null) {
                    mDurationListener.onDurationSet(mDuration);
                }

                DurationPickerFragment.this.dismiss();
            }
            else if (v == mBtnCancel) {
                DurationPickerFragment.this.dismiss();
            }
        }
    };

    public interface OnDurationSetListener {
        void onDurationSet(long secs);
    }

    /**
     * Adapter to populate the mins (0 - 99) and secs (0 - 59) values
     */
    private class DurationAdapter extends BaseAdapter {

        private int maxCount;
        /**
         * -1 means no row is highlighted; onViewCreated sets a row in both adapters before the
         * lists are first drawn.
         */
        private int selectedItem = -1;
        LayoutInflater mInflater;

        public DurationAdapter(int count) {
            maxCount = count;
            mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return maxCount;
        }

        @Override
        public Object getItem(int position) {
            // Rows carry no item object or id, so clicks and the highlight use the position alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void setItemSelection(int position) {
            selectedItem = position;
        }

        public int getItemSelection() {
            return selectedItem;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.duration_list_item, parent, false);
            }

            TextView txtItem = (TextView) convertView;
            txtItem.setText(getListItem(position));

            // Both branches set the background and the text colour because a recycled row keeps
            // the look of the row it showed before.
            if (selectedItem == position) {
                txtItem.setBackgroundResource(R.color.lighter_gray);
                txtItem.setTextColor(getResources().getColor(R.color.black));
            }
            else {
                txtItem.setBackgroundResource(R.color.white);
                txtItem.setTextColor(getResources().getColor(R.color.darker_gray));
            }

            return convertView;
        }

        private String getListItem(int position) {
            // Pads to two digits, so 7 shows as 07 and 42 stays 42.
            return position >= 10 ? ("" + position) : ("0" + position);
        }
    }
}
