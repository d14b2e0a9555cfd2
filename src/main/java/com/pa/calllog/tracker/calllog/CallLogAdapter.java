/*
 * Binds rows of a call-log cursor to list items grouped under date headers, and routes taps on
 * each row to an ItemActionListener or to a CallOptionsPopup. bindView reads the current cursor
 * row into a CallLogEntry via readEntry, fills the ViewHolder that newView attached as the view's
 * tag, and installs per-row click listeners that carry that entry. A selection mode, switched
 * through setSelectionMode, changes what those listeners do: row taps toggle ids in the shared
 * selectedIds set instead of dispatching actions. A long press adds the row's id to that set
 * before notifying the listener, and getSelectedIds hands the same set to callers.
 */
package com.pa.calllog.tracker.calllog;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pa.calllog.tracker.R;
import com.pa.calllog.tracker.format.DateFormatProvider;
import com.pa.calllog.tracker.model.CallLogEntry;
import com.pa.calllog.tracker.model.CallerInfo;
import com.pa.calllog.tracker.util.CallUtils;
import com.pa.calllog.tracker.view.SectionCursorAdapter;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class CallLogAdapter extends SectionCursorAdapter {
    /**
     * Supplies the time and date patterns that the constructor turns into timeFormat and
     * dateFormat.
     */
    private CallerInfo settings;

    private LayoutInflater inflater;
    private ItemActionListener listener;
    /**
     * Read once so bindView can choose between the pre-Jelly Bean setBackgroundDrawable and the
     * newer setBackground call.
     */
    private int sdkVersion;
    /**
     * When false, tapping a row outside selection mode only calls onEntryOpen and no options popup
     * is shown.
     */
    private boolean popupEnabled;

    /**
     * Ids from cursor column 0 of the rows marked in selection mode; shared by the click and
     * long-click listeners and returned as-is by getSelectedIds.
     */
    private Set<Long> selectedIds;

    private Context context;

    /**
     * While true, row taps toggle selection instead of calling listener actions, and bindView
     * shows the checkbox and the overlay.
     */
    private boolean selectionMode = false;
    private DateFormat dateFormat;
    private DateFormat timeFormat;
    private static final Map<Long, Drawable> drawableCache = new HashMap<Long, Drawable>();

    /**
     * Callbacks raised from row clicks, long presses and the options popup; each receives the
     * row's phone number, plus the call id where the action targets one log entry.
     */
    public interface ItemActionListener {
        void onPhotoClick(String phoneNo, View v);

        void onAddFakeCall(String phoneNo, long entryId);

        void onEntryOpen(String phoneNo);

        void onCall(String phoneNo);

        void onSendSms(String phoneNo);

        void onEntryLongPress(long entryId, String phoneNo);

        void onDeleteEntry(String phoneNo);
    }

    public CallLogAdapter(Context context, Cursor c, int flags, ItemActionListener listener, boolean popupEnabled) {
        super(context, c, flags);
        this.context = context;

        // The time pattern is formatted with the US locale, while the date pattern used for
        // section headers uses the device's default locale.
        settings = new DateFormatProvider().createDateFormatter();
        timeFormat = new SimpleDateFormat(settings.getTimePattern(), Locale.US);
        dateFormat = new SimpleDateFormat(settings.getDatePattern());

        inflater = LayoutInflater.from(context);
        
        sdkVersion = android.os.Build.VERSION.SDK_INT;

        this.listener = listener;
        selectedIds = new HashSet<>();

        this.popupEnabled = popupEnabled;
    }

    /**
     * Maps one cursor row by column position, so the query must return, in order: call id, number,
     * call type, duration, start time in milliseconds, contact name, contact id, photo URI string
     * and number type.
     */
    private CallLogEntry readEntry(Cursor cursor) {
        CallLogEntry entry = new CallLogEntry();

        entry.callId = cursor.getInt(0);
        entry.number = cursor.getString(1);
        entry.type = cursor.getInt(2);
        entry.formattedDuration = CallUtils.formatDuration(cursor.getInt(3));
        entry.formattedTime = timeFormat.format(new Date(cursor.getLong(4)));
        entry.contactName = cursor.getString(5);
        entry.contactId = cursor.getLong(6);
        
        String contactUri = cursor.getString(7);
        // A null or empty URI string leaves photoUri null, which makes bindView show the default
        // user image.
        if (!TextUtils.isEmpty(contactUri)) {
            entry.photoUri = Uri.parse(contactUri);
        }
        
        entry.numberType = cursor.getString(8);
        
        entry.duration = cursor.getInt(3);
        entry.date = cursor.getLong(4);

        return entry;
    }

    @Override
    protected View newSectionView(Context context, Object item, ViewGroup parent) {
        return inflater.inflate(R.layout.log_section_header, parent, false);
    }

    @Override
    protected void bindSectionView(View view, Context context, int position, Object sectionData) {
        TextView headerView = (TextView) view;
        headerView.setText((String) sectionData);
    }

    @Override
    protected Object getSectionTitle(Cursor c) {
        // The header is the call's start date, read from the call_start_time column by name rather
        // than by position; if dateFormat is still null, a fixed month-day-year pattern is
        // assigned first.
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("MMM dd, yyyy");
        }

        return dateFormat.format(new Date(c.getLong(c.getColumnIndex("call_start_time"))));
    }

    /**
     * Leaving selection mode discards all selected ids; in both cases the list is redrawn so rows
     * show or hide their checkboxes.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (!this.selectionMode) {
            selectedIds.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Walks every cursor row and adds its column 0 id to selectedIds, then restores the cursor's
     * previous position so later binding reads the row it expects.
     */
    public void selectAll() {
        Cursor cursor = getCursor();
        int position = getCursor().getPosition();
        if (cursor.moveToFirst()) {
            do {
                selectedIds.add(cursor.getLong(0));
            } while (cursor.moveToNext());
        }
        cursor.moveToPosition(position);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // newView stores a ViewHolder as the tag, so this lookup normally succeeds; the fallback
        // rebuilds the references by id.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkCallLogItem);
            holder.callButton = (ImageButton) view.findViewById(R.id.imgBtnCall);
            holder.messageButton = (ImageButton) view.findViewById(R.id.imgBtnMessage);
            holder.callerPhoto = view.findViewById(R.id.imgCallerPic);
            holder.parentLayout = (RelativeLayout) view.findViewById(R.id.llParentCallLogRaw);
            holder.detailsLayout = (LinearLayout) view.findViewById(R.id.relCallDetails);
            holder.nameView = (TextView) view.findViewById(R.id.txtCallerName);
            holder.durationView = (TextView) view.findViewById(R.id.txtCallDuration);
            holder.numberView = (TextView) view.findViewById(R.id.txtCallerNumber);
            holder.timeView = (TextView) view.findViewById(R.id.txtCallTime);
            holder.typeView = (TextView) view.findViewById(R.id.txtNumberType);
        }

        // A new entry and listener are created on every bind, so a recycled view always acts on
        // the row it currently shows.
        final CallLogEntry entry = readEntry(cursor);

        EntryClickListener entryClickListener = new EntryClickListener(entry);

        // In selection mode the call and message buttons lose their listeners and the photo is
        // hidden, which leaves row and details taps to toggle selection.
        if (!selectionMode) {
            holder.callButton.setOnClickListener(entryClickListener);
            holder.messageButton.setOnClickListener(entryClickListener);
            holder.callerPhoto.setVisibility(View.VISIBLE);
            holder.detailsLayout.setOnClickListener(entryClickListener);
        } else {
            holder.callButton.setOnClickListener(null);
            holder.messageButton.setOnClickListener(null);
            holder.detailsLayout.setOnClickListener(entryClickListener);
            holder.callerPhoto.setVisibility(View.GONE);
        }

        // The photo and row listeners are set in both modes; EntryClickListener decides from the
        // mode what a tap does.
        holder.callerPhoto.setOnClickListener(entryClickListener);
        holder.parentLayout.setOnClickListener(entryClickListener);

        holder.parentLayout.setOnLongClickListener(new EntryLongClickListener(entry.number, entry.callId));

        // Checkbox and overlay state are recomputed from selectedIds on each bind rather than kept
        // in the recycled view.
        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (selectedIds.contains(entry.callId)) {
                holder.checkBox.setChecked(true);
                holder.selectionOverlay.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setChecked(false);
                holder.selectionOverlay.setVisibility(View.GONE);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.selectionOverlay.setVisibility(View.GONE);
        }

        // Both the details area background and the call button image depend on the call type.
        holder.detailsLayout.setBackgroundResource(CallUtils.getCallTypeIcon(entry.type));

        holder.durationView.setText(entry.formattedDuration);
        holder.numberView.setText(entry.number);
        holder.timeView.setText(entry.formattedTime);
        holder.nameView.setText(entry.contactName);
        holder.typeView.setText(entry.numberType);

        holder.callButton.setImageResource(CallUtils.getSmallCallIcon(entry.type));

        // The contact photo is opened from the contacts provider; a missing URI, a null stream or
        // any exception while loading shows the default user image instead.
        if (entry.photoUri != null) {
            try {
                InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), entry.photoUri);

                if (in != null) {
                    // setBackground does not exist below API 16 (Jelly Bean), so older devices use
                    // setBackgroundDrawable.
                    if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
                        holder.callerPhoto.setBackgroundDrawable(Drawable.createFromStream(in, entry.photoUri.toString()));
                    } else {
                        holder.callerPhoto.setBackground(Drawable.createFromStream(in, entry.photoUri.toString()));
                    }
                    in.close();
                } else {
                    holder.callerPhoto.setBackgroundResource(R.drawable.default_user);
                }
            } catch (Exception e) {
                holder.callerPhoto.setBackgroundResource(R.drawable.default_user);
            }
        } else {
            holder.callerPhoto.setBackgroundResource(R.drawable.default_user);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflates one row and caches its child views in a ViewHolder tag, so bindView avoids
        // repeating findViewById lookups.
        ViewHolder holder = new ViewHolder();
        View view = inflater.inflate(R.layout.calllog_list_item, parent, false);
        holder.checkBox = (CheckBox) view.findViewById(R.id.checkCallLogItem);
        holder.callButton = (ImageButton) view.findViewById(R.id.imgBtnCall);
        holder.messageButton = (ImageButton) view.findViewById(R.id.imgBtnMessage);
        holder.callerPhoto = (ImageView) view.findViewById(R.id.imgCallerPic);
        holder.parentLayout = (RelativeLayout) view.findViewById(R.id.llParentCallLogRaw);
        holder.detailsLayout = (LinearLayout) view.findViewById(R.id.relCallDetails);
        holder.nameView = (TextView) view.findViewById(R.id.txtCallerName);
        holder.durationView = (TextView) view.findViewById(R.id.txtCallDuration);
        holder.numberView = (TextView) view.findViewById(R.id.txtCallerNumber);
        holder.timeView = (TextView) view.findViewById(R.id.txtCallTime);
        holder.typeView = (TextView) view.findViewById(R.id.txtNumberType);
        holder.selectionOverlay = (FrameLayout) view.findViewById(R.id.flSelectionOverlay);

        view.setTag(holder);

        return view;
    }

    /**
     * References to one row's child views, looked up once per inflated view.
     */
    private class ViewHolder {
        TextView nameView;
        TextView durationView;
        TextView numberView;
        TextView timeView;
        TextView typeView;
        ImageView callerPhoto;
        ImageButton callButton;
        ImageButton messageButton;
        RelativeLayout parentLayout;
        LinearLayout detailsLayout;
        CheckBox checkBox;
        FrameLayout selectionOverlay;
    }

    public Set<Long> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Marks the row's id as selected and lets the listener react; returning true consumes the
     * press, so the row's click listener does not also run.
     */
    private class EntryLongClickListener implements View.OnLongClickListener {
        String number;
        long id;

        public EntryLongClickListener(String number, long id) {
            this.number = number;
            this.id = id;
        }

        @Override
        public boolean onLongClick(View v) {
            selectedIds.add(id);
            listener.onEntryLongPress(id, number);
            return true;
        }
    }

    /**
     * One instance handles every tappable view of a row and dispatches on the clicked view's id.
     */
    private class EntryClickListener implements View.OnClickListener {
        CallLogEntry entry;

        public EntryClickListener(CallLogEntry entry) {
            this.entry = entry;
        }

        @Override
        public void onClick(View view) {
            // In selection mode a tap on the details area is redirected to its parent, so it
            // toggles selection the same way a tap on the row does.
            if (selectionMode && view.getId() == R.id.relCallDetails) {
                view = (View) view.getParent();
            }
            if (selectionMode && (view.getId() == R.id.llParentCallLogRaw)) {
                // Toggles the row: an unselected id is added and its overlay and checkbox shown,
                // while a selected one is removed and both cleared. The views are updated
                // directly, without redrawing the list.
                if (!selectedIds.contains(entry.callId)) {
                    selectedIds.add(entry.callId);
                    view.findViewById(R.id.flSelectionOverlay).setVisibility(View.VISIBLE);
                    ((CheckBox) view.findViewById(R.id.checkCallLogItem)).setChecked(true);
                } else {
                    selectedIds.remove(entry.callId);
                    view.findViewById(R.id.flSelectionOverlay).setVisibility(View.GONE);
                    ((CheckBox) view.findViewById(R.id.checkCallLogItem)).setChecked(false);
                }
            } else {
                // Each remaining id maps to one listener action; a tap on the details area places
                // a call, the same as the call button.
                switch (view.getId()) {
                    case R.id.checkCallLogItem:
                        break;
                    case R.id.relCallDetails:
                    case R.id.imgBtnCall:
                        listener.onCall(entry.number);
                        break;
                    case R.id.imgBtnMessage:
                        listener.onSendSms(entry.number);
                        break;
                    case R.id.imgCallerPic:
                        listener.onPhotoClick(entry.number, view);
                        break;
                    // Reached by taps on the row itself outside selection mode; the options popup
                    // opens only when enabled, and onEntryOpen is called whether or not it was
                    // shown.
                    default:
                        if (popupEnabled) {
                            CallOptionsPopup popup = new CallOptionsPopup(context, entry, new CallOptionsPopup.CallOptionsListener() {
                                @Override
                                public void onCall(String phoneNo) {
                                    listener.onCall(phoneNo);
                                }

                                @Override
                                public void onSms(String phoneNo) {
                                    CallUtils.sendSms(context, phoneNo);
                                }

                                @Override
                                public void onDetails(String phoneNo) {
                                    listener.onPhotoClick(phoneNo, null);
                                }

                                @Override
                                public void onEdit(CallLogEntry entry) {
                                    // A nonzero contact id opens that contact; an id of 0 offers
                                    // the number as a new contact instead.
                                    if (entry.contactId != 0) {
                                        CallUtils.openContact(CallLogAdapter.this.context, entry.contactId);
                                    } else {
                                        CallUtils.addContact(CallLogAdapter.this.context, entry.number);
                                    }
                                }

                                @Override
                                public void onDelete(CallLogEntry entry) {
                                    listener.onDeleteEntry(entry.number);
                                }

                                @Override
                                public void onAddFakeCall(CallLogEntry entry) {
                                    if (entry != null) {
                                        listener.onAddFakeCall(entry.number, entry.callId);
                                    }
                                }
                            });
                            // The popup is placed at the row's position within its parent, moved
                            // down by the margin_20 dimension in pixels.
                            popup.showAt(view, (int) view.getX(), (int) view.getY() + context.getResources().getDimensionPixelSize(R.dimen.margin_20));
                        }
                        listener.onEntryOpen(entry.number);
                }
            }
        }
    }
}
