/*
 * A DialogFragment that lets the user pick a date and a time and hands the result to a subclass as
 * epoch milliseconds. Callers set the title and an optional starting date before the view is
 * built. onCreateView inflates the layout, wires the select button and fills the pickers from that
 * date. On click, the picker values are merged into a Calendar with seconds and milliseconds
 * zeroed, passed to onDateSelected, and the dialog is dismissed.
 */
package com.pa.calllog.tracker.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pa.calllog.tracker.R;

import java.util.Calendar;
import java.util.Date;

public abstract class DateTimePickerDialog extends DialogFragment{
	
	private DatePicker _datePicker;
	private TimePicker _timePicker;
	
	private Date _selDate;
	private String _title;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    // The only reason you might override this method when using onCreateView() is
	    // to modify any dialog characteristics. For example, the dialog includes a
	    // title by default, but your custom layout might not need it. So here you can
	    // remove the dialog title, but you must call the superclass to get the Dialog.
	    Dialog dialog = super.onCreateDialog(savedInstanceState);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    android.view.WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
	    // Stretches the window to full width while the height follows the content; setLayout is
	    // what applies these two values to the window.
	    layoutParams.width = android.view.WindowManager.LayoutParams.FILL_PARENT;
	    layoutParams.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
	    dialog.getWindow().setLayout(layoutParams.width, layoutParams.height);
	    return dialog;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View parentView = inflater.inflate(R.layout.time_picker_dialog, container, false);

        ((TextView)parentView.findViewById(R.id.txtDatePickerTitle)).setText(_title);
        parentView.findViewById(R.id.btnSelectTime).setOnClickListener(clickListener);

        _datePicker = (DatePicker)parentView.findViewById(R.id.datePicker);
        _timePicker = (TimePicker)parentView.findViewById(R.id.timePicker);
        
        // Must run after both picker fields are assigned, because setLastSelectedDate writes into
        // them.
        setLastSelectedDate();
        
        return parentView;
    }
    
    private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			
			if(v.getId() == R.id.btnSelectTime)
			{
				int day = _datePicker.getDayOfMonth();
				int month = _datePicker.getMonth();
				int year = _datePicker.getYear();
				int hour = _timePicker.getCurrentHour();
				int minutes = _timePicker.getCurrentMinute();
				
				Calendar cal = Calendar.getInstance();
				// DatePicker months are zero-based, as Calendar months are, so the value passes
				// through unchanged. The fields are read in the device's default time zone.
				cal.set(year, month, day, hour, minutes);
				// Zeroing seconds and milliseconds makes the same on-screen pick always give the
				// same millisecond value, whatever time getInstance started from.
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				
				onDateSelected(cal.getTimeInMillis());
				dismiss();
			}
		}
	};
    
    /**
     * Read only in onCreateView, so it must be called before the dialog is shown to take effect.
     */
    public void setTitle(String title)
    {
    	_title = title;
    }
    
    /**
     * Also read only when the view is built; leaving it null keeps the pickers at their own
     * default values.
     */
    public void setDate(Date date)
    {
    	_selDate = date;
    }
    
    @SuppressWarnings("deprecation")
	private void setLastSelectedDate()
    {
    	if(_selDate != null)
    	{
    		Calendar c = Calendar.getInstance();
    		c.setTime(_selDate);
    		
    		int year = c.get(Calendar.YEAR);
    		int month = c.get(Calendar.MONTH);
    		int day = c.get(Calendar.DATE);
    		
    		int hour = c.get(Calendar.HOUR_OF_DAY);
    		int minutes = c.get(Calendar.MINUTE);
    		
			// The null listener means no callback fires while the date is pre-filled.
			_datePicker.init(year, month, day, null);
			_timePicker.setCurrentHour(hour);
			_timePicker.setCurrentMinute(minutes);
    	}
    }
    
    /**
     * Receives milliseconds since the epoch, with minute precision, for the picked local date and
     * time.
     */
    protected abstract void onDateSelected(long when);

}
