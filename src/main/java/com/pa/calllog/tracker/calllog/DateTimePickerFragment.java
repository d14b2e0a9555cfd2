/*
 * Dialog that asks for a date and then a time on two pages of a ViewFlipper, and delivers the
 * combined moment to a DateTimeSetListener. The title and starting time travel in the arguments
 * bundle built by newInstance and are read in onCreate. onViewCreated looks up the pickers, seeds
 * them when the starting time is positive, and wires OK and Cancel to one click handler. The first
 * OK flips from the date page to the time page; a second OK submits and closes the dialog.
 */
package com.pa.calllog.tracker.calllog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import androidx.fragment.app.DialogFragment;

import com.pa.calllog.tracker.R;

import java.util.Calendar;
import java.util.Date;

public class DateTimePickerFragment extends DialogFragment {

    private static String ARG_TITLE = "title";
    private static String ARG_CURRENT_TIME = "currenttime";

    private TextView titleView;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private ViewFlipper viewFlipper;
    private Button okButton;
    private Button cancelButton;
    /**
     * 0 while the date page shows, 1 once OK has flipped to the time page.
     */
    private int page = 0;
    private String title;
    /**
     * Milliseconds since the epoch; a value of 0 or less leaves the pickers at their own defaults.
     */
    private long currentTime;

    private DateTimeSetListener listener;

    public static DateTimePickerFragment newInstance(String title, long currentTime) {
        DateTimePickerFragment fragment = new DateTimePickerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putLong(ARG_CURRENT_TIME, currentTime);
        fragment.setArguments(args);
        return fragment;
    }

    private void initPickers(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Calendar and DatePicker both count months from 0, so the month passes through unchanged;
        // no date-change callback is installed.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == okButton) {
                // first press moves from the date page to the time page
                if (page == 0) {
                    page = 1;
                    viewFlipper.showNext();
                    return;
                }
                submitDateTime();
            } else if (v != cancelButton) {
                return;
            }
            dismiss();
        }
    };

    /**
     * Builds a local-time Date from both pickers with seconds and milliseconds zeroed; for
     * example, picking a date and 14:05 yields that day at 14:05:00.000. Nothing is reported if no
     * listener is set.
     */
    private void submitDateTime() {
        int year = datePicker.getYear();
        int month = datePicker.getMonth();
        int day = datePicker.getDayOfMonth();
        int hour = timePicker.getCurrentHour();
        int minute = timePicker.getCurrentMinute();

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if (listener != null) {
            listener.onDateTimeSet(calendar.getTime());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_datetime_picker, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is dereferenced directly, so the fragment must be created through
        // newInstance.
        title = getArguments().getString(ARG_TITLE);
        currentTime = getArguments().getLong(ARG_CURRENT_TIME);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = (TextView) view.findViewById(R.id.txtTitleDateTimePicker);
        datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        timePicker = (TimePicker) view.findViewById(R.id.timePicker);
        viewFlipper = (ViewFlipper) view.findViewById(R.id.pagerDateTime);
        okButton = (Button) view.findViewById(R.id.btnOK);
        okButton.setOnClickListener(clickListener);
        cancelButton = (Button) view.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(clickListener);

        titleView.setText(title);

        if (currentTime > 0) {
            initPickers(currentTime);
        }
    }

    /**
     * The listener is held only in this field and not in the arguments, so a recreated fragment
     * has none until this is called again.
     */
    public void setOnDateTimeSetListener(DateTimeSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the dialog's title bar, since the title is shown in the layout's own TextView;
        // requestFeature has to run before the dialog's content is added, which is why it runs
        // here.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public interface DateTimeSetListener {
        void onDateTimeSet(Date dateTime);
    }
}
