/*
 * Adapter that turns a list of CallLogEntity objects into list rows. Each row layout is inflated
 * once and its child views are cached in a CallLogViewHolder stored as the view's tag. Each bind
 * fills the caller name, number, number-type label, start time, duration and call-type icon
 * through Utils helpers. In edit mode each row shows a checkbox that flips the entity's delete
 * flag, so the selection lives on the list objects the caller passed in. setEditMode only stores a
 * flag, and rows show the new mode the next time getView binds them.
 */
package com.pa.calllog.tracker.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pa.calllog.tracker.R;
import com.pa.calllog.tracker.components.CallLogEntity;
import com.pa.calllog.tracker.util.Utils;

import java.util.List;

public class CallLogAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The caller's list reference itself is kept. getCount and getItem treat null as empty, but
     * getView indexes the list directly.
     */
    private List<CallLogEntity> _listCalls;
    private boolean isEditMode = false;

    public CallLogAdapter(Context context, List<CallLogEntity> callList) {
        this.context = context;
        this._listCalls = callList;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return _listCalls == null ? 0 : _listCalls.size();
    }

    @Override
    public Object getItem(int position) {
        return _listCalls == null ? null : _listCalls.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public void setEditMode(boolean status) {
        isEditMode = status;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CallLogViewHolder viewHolder;
        // A null view means there is no recycled row. The layout is inflated and the child lookups
        // are cached so that later binds skip findViewById.
        if (view == null) {
            view = inflater.inflate(R.layout.row_call_log, null, false);
            viewHolder = new CallLogViewHolder();

            viewHolder.txtCallerName = (TextView) view.findViewById(R.id.txtCallerName);
            viewHolder.txtCallernumber = (TextView) view.findViewById(R.id.txtCallNumber);
            viewHolder.txtCallerNumberType = (TextView) view.findViewById(R.id.txtCallNumberType);
            viewHolder.txtCallTime = (TextView) view.findViewById(R.id.txtCalltime);
            viewHolder.txtCallDuration = (TextView) view.findViewById(R.id.txtCallDuration);
            viewHolder.imgCallType = (ImageView) view.findViewById(R.id.imgCallType);
            viewHolder.chkLog = (CheckBox) view.findViewById(R.id.checkCallLogRow);

            view.setTag(viewHolder);
        } else {
            viewHolder = (CallLogViewHolder) view.getTag();
        }

        viewHolder.txtCallerName.setTag("show_details");
        CallLogEntity objCallLog = _listCalls.get(position);

        String name = objCallLog.getCachedName();
        // With no cached name the number stands in as the headline, so the separate number line is
        // hidden and the type label is blanked. A recycled view must have both reset explicitly,
        // or it would show the previous row's values.
        if (name == null) {
            name = objCallLog.getNumber();
            viewHolder.txtCallernumber.setVisibility(View.GONE);
            viewHolder.txtCallerNumberType.setText("");
        } else {
            viewHolder.txtCallernumber.setVisibility(View.VISIBLE);
            viewHolder.txtCallernumber.setText(objCallLog.getNumber());
            viewHolder.txtCallerNumberType.setText(Utils.getNumberCategory(objCallLog.getNumberType()));
        }
        // The name text shown is a live lookup of the number through Utils.lookupContactName. The
        // local name computed above only decides which branch ran.
        viewHolder.txtCallerName.setText(Utils.lookupContactName(context, objCallLog.getNumber()));
        viewHolder.txtCallTime.setText(objCallLog.getCallStartTimeAsString());
        // The call type is passed along with the duration, so the formatting can depend on what
        // kind of call it was.
        viewHolder.txtCallDuration.setText(Utils.formatDuration(objCallLog
                .getCallDuration(), objCallLog.getType()));

        viewHolder.imgCallType.setImageResource(Utils
                .getCallTypeImageResource(objCallLog));


        // The checked state is restored from the entity on every bind, because a recycled checkbox
        // would otherwise keep another row's tick. A new listener is attached each time so it
        // points at this row's entity.
        if (isEditMode) {
            viewHolder.chkLog.setVisibility(View.VISIBLE);
            viewHolder.chkLog.setOnClickListener(new ClickListener(objCallLog));
            if (objCallLog.isSetToDelete()) {
                viewHolder.chkLog.setChecked(true);
            } else {
                viewHolder.chkLog.setChecked(false);
            }

        } else {
            // Only visibility changes here. The stale listener and checked state are replaced
            // before the box is shown again.
            viewHolder.chkLog.setVisibility(View.GONE);
        }
        return view;

    }

    private class CallLogViewHolder {
        TextView txtCallerName, txtCallernumber, txtCallTime, txtCallDuration, txtCallerNumberType;
        ImageView imgCallType;
        CheckBox chkLog;
    }

    /**
     * Toggles the delete flag on the entity captured at bind time. The CheckBox flips its own
     * checked state on click, so the box and the flag change together.
     */
    private class ClickListener implements View.OnClickListener {
        private CallLogEntity selLogEntity;

        public ClickListener(CallLogEntity logEntity) {
            selLogEntity = logEntity;
        }

        @Override
        public void onClick(View v) {

            if (selLogEntity.isSetToDelete()) {
                selLogEntity.setSetToDelete(false);
            } else {
                selLogEntity.setSetToDelete(true);
            }
        }

    }
}
