/*
 * A bottom-anchored popup with two wheels, minutes and seconds, that returns a duration in seconds
 * to a subclass. The starting value, given in seconds to the constructor, is split across the two
 * wheels. Submit reports minutes × 60 + seconds, and either button closes the popup. Back presses
 * do not close it.
 */
package com.pa.calllog.tracker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.pa.calllog.tracker.R;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public abstract class IntervalSelectorPopupDialog extends Dialog {
	private WheelView mins;
	private WheelView secs;
	
	/**
	 * A duration in seconds, not a timestamp; it is split into wheel positions in onCreate.
	 */
	private long lastSelectedTime = 0;
	private String title;
	
	public IntervalSelectorPopupDialog(Context context, int selected, String title) {
		super(context, R.style.popupDialogTheme);
		
		this.lastSelectedTime = selected;
		this.title = title;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.duration_selector_popup);
		// With cancel turned off, the submit and cancel buttons are the only ways to close the
		// popup.
		setCancelable(false);
		
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    
	    Window window = getWindow();
	    window.setGravity(Gravity.BOTTOM);
	    // The transparent window background lets the layout's own background and shape show
	    // through.
	    window.setBackgroundDrawableResource(android.R.color.transparent);
	    
	    secs = (WheelView) findViewById(R.id.secs);
        NumericWheelAdapter secAdapter =
                new NumericWheelAdapter(getContext(), 0, 59);
        secAdapter.setItemResource(R.layout.wheel_text_item);
        secAdapter.setItemTextResource(R.id.text);
        secAdapter.setTextSize(28);
        secs.setViewAdapter(secAdapter);
        // Example: 125 seconds puts the seconds wheel at 125 % 60 = 5 and the minutes wheel at 125
        // / 60 = 2. Both wheels cover 0 to 59, so a value up to 3599 maps directly.
        secs.setCurrentItem((int)(lastSelectedTime % 60));

        // minutes
        mins = (WheelView) findViewById(R.id.mins);
        NumericWheelAdapter minAdapter =
                new NumericWheelAdapter(getContext(), 0, 59, "%02d");
        minAdapter.setItemResource(R.layout.wheel_text_item);
        minAdapter.setItemTextResource(R.id.text);
        minAdapter.setTextSize(28);
        mins.setViewAdapter(minAdapter);
        // Only the minutes wheel wraps from 59 back to 0; the seconds wheel stops at its ends.
        mins.setCyclic(true);
        mins.setCurrentItem((int) (lastSelectedTime / 60));
        
        findViewById(R.id.btnSubmitDate).setOnClickListener(clickListener);
        findViewById(R.id.btnCancelDate).setOnClickListener(clickListener);
        
        ((TextView)findViewById(R.id.txtTitleDateSelector)).setText(title);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(v.getId() == R.id.btnSubmitDate)
			{
				int minsSel = mins.getCurrentItem();
				int secsSel = secs.getCurrentItem();
				
				// Example: minutes 2 and seconds 5 give 2 × 60 + 5 = 125.
				onDurationSelected(minsSel * 60 + secsSel);
			}
			
			// Runs for both buttons, so cancel closes the popup without calling
			// onDurationSelected.
			dismiss();
		}
	};
	
	protected abstract void onDurationSelected(int duration);
}
