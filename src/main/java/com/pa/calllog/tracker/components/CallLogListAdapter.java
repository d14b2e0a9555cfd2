/*
 * Binds call-log rows from a cursor into a list grouped by calendar day, and turns taps on each
 * row into callbacks on a LogClickListener. getSectionFromCursor gives each row a day title, which
 * newSectionView and bindSectionView show as a header. newItemView and bindItemView build and fill
 * the call rows. bindItemView reads each row into a display bean through generateCallEntity, and
 * that row's click listeners keep the bean. A delete mode, switched with setDeleteMode, changes
 * what taps do: a row tap toggles its id in a shared selection set, which getSelectedItems
 * returns, while a long press in either mode adds the id and reports it to the listener.
 */
package com.pa.calllog.tracker.components;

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
import com.pa.calllog.tracker.beans.CallLogDisplayBean;
import com.pa.calllog.tracker.util.Utils;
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

public class CallLogListAdapter extends SectionCursorAdapter {
    private Context mContext;

    //Static cache for contact display images against contact id
    private static final Map<Long, Drawable> mImageMap = new HashMap<>();

    private LayoutInflater mInflater;
    private int mSdkLevel;

    /**
     * Ids of rows chosen for deletion. Row taps in delete mode and long presses fill it, and
     * leaving delete mode empties it. getSelectedItems hands out this same set object, so a caller
     * sees later changes made by the adapter.
     */
    private Set<Long> mSelectionSet;

    //Mode for deleting multiple call logs at once.
    private boolean isDeleteMode = false;
    private LogClickListener mEventListener;

    /**
     * When true, a tap on the row body outside delete mode opens a ContactOptionsPopup before
     * onOtherItemsTap is called.
     */
    private boolean mShowPopup;
    /**
     * Turning delete mode off drops every selected id. notifyDataSetChanged then rebinds the
     * visible rows, so their checkboxes, overlays, buttons and contact pictures match the new
     * mode.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.isDeleteMode = deleteMode;
        if(!isDeleteMode) {
            mSelectionSet.clear();
        }
        notifyDataSetChanged();
    }

    public Set<Long> getSelectedItems() {
        return mSelectionSet;
    }

    //Date Format
    private DateFormat dFormat = new SimpleDateFormat("MMM dd hh:mm a", Locale.US);

    //Section Date format
    private DateFormat sectionDF = new SimpleDateFormat("MMM dd, yyyy");

    /**
     * The SDK level is read once here, so bindItemView can choose between setBackgroundDrawable
     * and setBackground for each row without querying it again.
     */
    public CallLogListAdapter(Context context, Cursor c, int flags, LogClickListener eventListener, boolean showPopup) {
        super(context, c, flags);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mSdkLevel = Build.VERSION.SDK_INT;
        mEventListener = eventListener;
        mSelectionSet = new HashSet<>();
        mShowPopup = showPopup;
    }

    //section title derived from the call date
    @Override
    protected Object getSectionFromCursor(Cursor cursor) {
            // Column 4 holds the call time in epoch milliseconds. Two calls on the same day, for
            // example at 09:00 and 22:15, format to the same string, so both fall under one
            // header. This formatter uses the default locale, while row times use Locale.US.
            if (sectionDF == null)
                sectionDF = new SimpleDateFormat("MMM dd, yyyy");
        return sectionDF.format(new Date(cursor.getLong(4)));
    }

    @Override
    protected View newSectionView(Context context, Object item, ViewGroup parent) {
        return mInflater.inflate(R.layout.log_section_header, parent, false);
    }

    /**
     * The item is the string made by getSectionFromCursor, and the cast needs the header layout's
     * root to be a TextView.
     */
    @Override
    protected void bindSectionView(View convertView, Context context, int position, Object item) {
        ((TextView)convertView).setText((String) item);
    }

    /**
     * Every child view is looked up once and stored in a ViewHolder set as the view's tag, so
     * bindItemView can refill a recycled row without searching its views again.
     */
    @Override
    protected View newItemView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View convertView = mInflater.inflate(R.layout.calllog_list_item, parent, false);

        //check the item when in delete mode
        holder.checkSelection = (CheckBox) convertView.findViewById(R.id.checkCallLogItem);

        holder.imgbtnCall = (ImageButton) convertView.findViewById(R.id.imgBtnCall);
        holder.imgbtnSMS = (ImageButton) convertView.findViewById(R.id.imgBtnMessage);
        holder.imgContactPic = (ImageView) convertView.findViewById(R.id.imgCallerPic);

        holder.llParent = (RelativeLayout) convertView.findViewById(R.id.llParentCallLogRaw);
        holder.relCallDetails = (LinearLayout) convertView.findViewById(R.id.relCallDetails);

        holder.txtCallerName = (TextView) convertView.findViewById(R.id.txtCallerName);
        holder.txtDuration = (TextView) convertView.findViewById(R.id.txtCallDuration);
        holder.txtNumber = (TextView) convertView.findViewById(R.id.txtCallerNumber);
        holder.txtTime = (TextView) convertView.findViewById(R.id.txtCallTime);
        holder.txtNumberType = (TextView) convertView.findViewById(R.id.txtNumberType);
        holder.frameSelectionOverlay = (FrameLayout) convertView.findViewById(R.id.flSelectionOverlay);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    protected void bindItemView(View convertView, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // Rebuilds the holder from the view's children when the view carries no tag.
        if(holder == null) {
            holder = new ViewHolder();
            holder.checkSelection = (CheckBox) convertView.findViewById(R.id.checkCallLogItem);

            holder.imgbtnCall = (ImageButton) convertView.findViewById(R.id.imgBtnCall);
            holder.imgbtnSMS = (ImageButton) convertView.findViewById(R.id.imgBtnMessage);
            holder.imgContactPic = (ImageView) convertView.findViewById(R.id.imgCallerPic);

            holder.llParent = (RelativeLayout) convertView.findViewById(R.id.llParentCallLogRaw);
            holder.relCallDetails = (LinearLayout) convertView.findViewById(R.id.relCallDetails);


            holder.txtCallerName = (TextView) convertView.findViewById(R.id.txtCallerName);
            holder.txtDuration = (TextView) convertView.findViewById(R.id.txtCallDuration);
            holder.txtNumber = (TextView) convertView.findViewById(R.id.txtCallerNumber);
            holder.txtTime = (TextView) convertView.findViewById(R.id.txtCallTime);
            holder.txtNumberType = (TextView) convertView.findViewById(R.id.txtNumberType);
        }

        // A new bean and a new listener are made on every bind. The listeners of a recycled row
        // therefore always refer to the call it now shows, not to the row it showed before.
        CallLogDisplayBean logEntity = generateCallEntity(cursor);

        ClickEventListener clickListener = new ClickEventListener(logEntity);

        // In delete mode the call and message buttons lose their listeners and the contact picture
        // is hidden. Only taps on the row and long presses then have an effect.
        if(!isDeleteMode) {
            holder.imgbtnCall.setOnClickListener(clickListener);
            holder.imgbtnSMS.setOnClickListener(clickListener);
            holder.imgContactPic.setVisibility(View.VISIBLE);
        }
        else {
            holder.imgbtnCall.setOnClickListener(null);
            holder.imgbtnSMS.setOnClickListener(null);
            holder.imgContactPic.setVisibility(View.GONE);
        }

        //Contact image tap to show contact details
        holder.imgContactPic.setOnClickListener(clickListener);

        //whole row is clickable.
        holder.llParent.setOnClickListener(clickListener);

        //Long click on the row for selecting the call logs for deletion
        holder.llParent.setOnLongClickListener(new LongClickEventListener(logEntity.number, logEntity.id));

        //check the call log deletion when in deletion mode.
        if(isDeleteMode) {
            holder.checkSelection.setVisibility(View.VISIBLE);
            // The checkbox and overlay state come from the selection set, not from the recycled
            // view. A selected row that is scrolled away and back therefore still appears
            // selected.
            if(!mSelectionSet.contains(logEntity.id)) {
                holder.checkSelection.setChecked(false);
                holder.frameSelectionOverlay.setVisibility(View.GONE);
            }
            else {
                holder.checkSelection.setChecked(true);
                holder.frameSelectionOverlay.setVisibility(View.VISIBLE);
            }
        }
        else {
            holder.checkSelection.setVisibility(View.GONE);
            holder.frameSelectionOverlay.setVisibility(View.GONE);
        }

        // The call type chooses both the background of the details area and the icon on the call
        // button, through Utils.
        holder.relCallDetails.setBackgroundResource(Utils.getCallTypeImageResource(logEntity.callType));

        holder.txtDuration.setText(logEntity.duration);
        holder.txtNumber.setText(logEntity.number);
        holder.txtTime.setText(logEntity.timeStr);
        holder.txtCallerName.setText(logEntity.name);
        holder.txtNumberType.setText(logEntity.numberType);

        holder.imgbtnCall.setImageResource(Utils.getInOutIcon(logEntity.callType));

        // The photo stream is decoded into a drawable and set as the picture's background. The
        // default_user drawable is used instead when the URI column was empty, when the stream is
        // null, or when opening or decoding throws.
        if(logEntity.photoUri != null) {
            try {
                InputStream photoStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), logEntity.photoUri);

                if (photoStream != null) {
                    // setBackground exists only from Jelly Bean onward, so older levels use
                    // setBackgroundDrawable.
                    if (mSdkLevel < Build.VERSION_CODES.JELLY_BEAN)
                        holder.imgContactPic.setBackgroundDrawable(Drawable.createFromStream(photoStream, logEntity.photoUri.toString()));
                    else
                        holder.imgContactPic.setBackground(Drawable.createFromStream(photoStream, logEntity.photoUri.toString()));
                    photoStream.close();
                }
                else {
                    holder.imgContactPic.setBackgroundResource(R.drawable.default_user);
                }
            }
            catch (Exception e) {
                holder.imgContactPic.setBackgroundResource(R.drawable.default_user);
            }

        }
        else {
            holder.imgContactPic.setBackgroundResource(R.drawable.default_user);
        }
    }

    /**
     * Reads the row by fixed column positions: 0 id, 1 number, 2 name, 3 duration, 4 time in epoch
     * milliseconds, 5 contact id, 6 photo URI, 7 number type, 8 call type. The query behind the
     * cursor must keep this order. The id is read as an int and widened. An empty or null URI
     * leaves photoUri null, which makes bindItemView show the default picture.
     */
    private CallLogDisplayBean generateCallEntity(Cursor c) {
        CallLogDisplayBean logEntity = new CallLogDisplayBean();
        logEntity.id = c.getInt(0);
        logEntity.number = c.getString(1);
        logEntity.name = c.getString(2);
        logEntity.duration = Utils.formatDuration(c.getInt(3));
        logEntity.timeStr = dFormat.format(new Date(c.getLong(4)));
        logEntity.contactID = c.getLong(5);

        String imgURI = c.getString(6);
        if(!TextUtils.isEmpty(imgURI))
            logEntity.photoUri = Uri.parse(imgURI);

        logEntity.numberType = c.getString(7);
        logEntity.callType = c.getInt(8);

        return logEntity;
    }

    private class ViewHolder {
        CheckBox checkSelection;

        ImageView imgContactPic;
        ImageButton imgbtnCall;
        ImageButton imgbtnSMS;

        LinearLayout relCallDetails;
        RelativeLayout llParent;
        FrameLayout frameSelectionOverlay;

        TextView txtCallerName;
        TextView txtNumberType;
        TextView txtNumber;
        TextView txtTime;
        TextView txtDuration;
    }


    /**
     * Holds the number and id of the row as they were when it was bound.
     */
    private class LongClickEventListener implements View.OnLongClickListener {
        String _number;
        long _id;

        public LongClickEventListener(String number, long id) {
            _number = number;
            _id = id;
        }

        @Override
        public boolean onLongClick(View v) {
            // The id is added before the listener is notified. If the listener then calls
            // setDeleteMode(true), the row is already selected, because switching delete mode on
            // does not clear the set. Returning true consumes the press, so no click follows it.
            mSelectionSet.add(_id);
            mEventListener.onItemLongPress(_id, _number);
            return true;
        }
    }


    /**
     * One instance serves the row, the picture and both buttons of a bound row, and it chooses its
     * action from the id of the clicked view.
     */
    private class ClickEventListener implements View.OnClickListener {
        //Reference of the call log object
        CallLogDisplayBean mCallLogBean;
        public ClickEventListener(CallLogDisplayBean logBean) {
            mCallLogBean = logBean;
        }

        @Override
        public void onClick(View v) {
            // In delete mode a tap on the row toggles its id in the selection set and updates that
            // row's overlay and checkbox directly, without a full rebind. The return keeps such a
            // tap from also opening the popup or calling onOtherItemsTap.
            if(isDeleteMode && v.getId() == R.id.llParentCallLogRaw) {
                if(!mSelectionSet.contains(mCallLogBean.id)) {
                    mSelectionSet.add(mCallLogBean.id);
                    v.findViewById(R.id.flSelectionOverlay).setVisibility(View.VISIBLE);
                    ((CheckBox)v.findViewById(R.id.checkCallLogItem)).setChecked(true);
                }
                else {
                    mSelectionSet.remove(mCallLogBean.id);
                    v.findViewById(R.id.flSelectionOverlay).setVisibility(View.GONE);
                    ((CheckBox)v.findViewById(R.id.checkCallLogItem)).setChecked(false);
                }
                return;
            }
            // Outside delete mode, each child view maps to one listener callback that gets the
            // row's number. A tap on the checkbox does nothing, and the row body falls to default.
            switch (v.getId()) {
                case R.id.checkCallLogItem:

                    break;
                case R.id.imgCallerPic:
                    mEventListener.onImageClicked(mCallLogBean.number);
                    break;
                case R.id.imgBtnMessage:
                    mEventListener.onMessageTap(mCallLogBean.number);
                    break;
                case R.id.imgBtnCall:
                    mEventListener.onCallIconTap(mCallLogBean.number);
                    break;
                default:
                    //show popup window options if enabled
                    if(mShowPopup) {
                        // The popup's hooks all forward to the listener. Deleting logs passes the
                        // number from the popup's bean, while the fake call and contact details
                        // hooks pass the number they are given.
                        ContactOptionsPopup popup = new ContactOptionsPopup(mContext, mCallLogBean) {
                            @Override
                            public void deleteLogs(CallLogDisplayBean calllog) {
                                mEventListener.deleteAllFromContacts(calllog.number);
                            }
                            @Override
                            public void addFakeCall(String number) {
                                mEventListener.showFakeCall(number);
                            }
                            @Override
                            protected void showContactDetails(String number) {
                               mEventListener.onImageClicked(number);
                            }
                        };
                        // Places the popup at the row's position within its parent, moved down by
                        // the margin_20 dimension converted to pixels.
                        popup.show(v, (int) v.getX(), (int)v.getY() + mContext.getResources().getDimensionPixelSize(R.dimen.margin_20));
                    }
                    // Called whether or not the popup was shown.
                    mEventListener.onOtherItemsTap(mCallLogBean.number);
                    break;
            }
        }
    }

    /*
    * Event listener for onclick on different components.
    * */
    public interface LogClickListener {
        void onCallIconTap(String number);
        void onMessageTap(String number);
        void onOtherItemsTap(String number);
        void onImageClicked(String number);
        void deleteAllFromContacts(String contactNumer);
        void showFakeCall(String contactNumer);
        /**
         * The id passed here has already been added to the selection set.
         */
        void onItemLongPress(long id, String number);
    }
}
