/*
 * A two-step dialog fragment that lets the user pick a date, then a time, and passes the combined
 * value to a DateTimeListener. newInstance stores the title and a starting time in the arguments,
 * and onCreate reads them back. onViewCreated wires up the views and, when the starting time is
 * positive, sets both pickers to it. The first OK press moves from the date page to the time page;
 * the second reads both pickers, reports the result and closes the dialog. The listener is kept
 * only in a field, so it must be set with setSelectionListener.
 */
package com.pa.calllog.tracker.components;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import com.pa.calllog.tracker.R;

import java.util.Calendar;
import java.util.Date;

public class DateTimePickerDialog extends DialogFragment {

    private static String ARG_TITLE = "title";
    private static String ARG_CURRENT_TIME = "currenttime";

    private static final int VIEW_DATE = 0;
    private static final int VIEW_TIME = 1;

    /**
     * The page the flipper is showing, which decides what the OK button does.
     */
    private int mCurrentMode = VIEW_DATE;


    private DateTimeListener mSelectionListener;

    private long mCurrentTime;

    private String mTitle;

    private TextView mTitleText;

    private Button mBtnOK;
    private Button mBtnCancel;

    private DatePicker mDatePicker;
    private TimePicker mTimePicker;

    private ViewFlipper mViewFlipper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments must not be null here, so the fragment has to be created through
        // newInstance.
        mTitle = getArguments().getString(ARG_TITLE);
        mCurrentTime = getArguments().getLong(ARG_CURRENT_TIME);
    }

    public static DateTimePickerDialog newInstance(String title, long lastSelectedTime) {
        DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);

        args.putLong(ARG_CURRENT_TIME, lastSelectedTime);

        dateTimePickerDialog.setArguments(args);
        return dateTimePickerDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_datetime_picker, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The layout has its own title text, so the window title is removed. requestFeature must
        // run before the dialog's content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTitleText = (TextView) view.findViewById(R.id.txtTitleDateTimePicker);

        mDatePicker = (DatePicker) view.findViewById(R.id.datePicker);
        mTimePicker = (TimePicker) view.findViewById(R.id.timePicker);

        mViewFlipper = (ViewFlipper) view.findViewById(R.id.pagerDateTime);

        mBtnOK = (Button) view.findViewById(R.id.btnOK);
        mBtnOK.setOnClickListener(clickListener);

        mBtnCancel = (Button) view.findViewById(R.id.btnCancel);
        mBtnCancel.setOnClickListener(clickListener);

        mTitleText.setText(mTitle);

        // Zero or a negative value leaves both pickers at their default values.
        if (mCurrentTime >0 )
            showLastSelectedTime(mCurrentTime);

    }

    public void setSelectionListener(DateTimeListener listener){
        mSelectionListener = listener;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Buttons are identified by reference against the fields set in onViewCreated.
            if(v == mBtnOK) {
                if (mCurrentMode == VIEW_DATE) {
                    mCurrentMode = VIEW_TIME;
                    mViewFlipper.showNext();
                }
                else {
                    selectDateTime();
                    dismiss();
                }
            }
            else if (v == mBtnCancel)
                dismiss();
        }
    };

    //show the last selected time and date when changing the current time.
    private void showLastSelectedTime(long lastSelTimeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(lastSelTimeMillis);

        // No date-change listener is given. Calendar months start at zero, like the months of
        // DatePicker, so the value passes through unchanged.
        mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);

        // HOUR_OF_DAY runs from 0 to 23, matching the 24-hour hour value the time picker uses.
        mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    private void selectDateTime() {
        int year = mDatePicker.getYear();
        int month = mDatePicker.getMonth();
        int day = mDatePicker.getDayOfMonth();
        int hour = mTimePicker.getCurrentHour();
        int min = mTimePicker.getCurrentMinute();

        Calendar calendar = Calendar.getInstance();
        // This set call does not reset seconds or milliseconds, so they keep the values of the
        // current moment. For example, choosing 14:30 when the clock reads 10:05:42 gives 14:30:42
        // on the chosen day.
        calendar.set(year, month, day, hour, min);

        // Without a listener the choice is lost, though OK still closes the dialog.
        if(mSelectionListener!= null)
            mSelectionListener.onDateTimeSelected(calendar.getTime());
    }

    public interface DateTimeListener {
        void onDateTimeSelected(Date date);
    }
}
