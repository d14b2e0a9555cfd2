/*
 * Shows a non-modal dropdown of contacts and reports the one the user picks. The inner adapter
 * reads the outer mContactsBaseList field directly, so setResults can swap the list and refresh
 * the rows in place. showList attaches the adapter and item listener before showing. A tap passes
 * that row's name and number to the abstract onContactSelected and then closes the list.
 */
package com.pa.calllog.tracker.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.pa.calllog.tracker.R;
import com.pa.calllog.tracker.beans.ContactsEntity;

import java.util.List;

public abstract class ContactsFilterListPopup extends ListPopupWindow{
    private List<ContactsEntity> mContactsBaseList;

    private ContactsAdapter mListAdaper;
    LayoutInflater mInflater;

    public ContactsFilterListPopup(Context context, List<ContactsEntity> contacts) {
        super(context);
        mInflater = LayoutInflater.from(context);
        mContactsBaseList = contacts;
        mListAdaper = new ContactsAdapter(context);
        setModal(false);
    }

    /**
     * The stored reference is replaced rather than copied, and notifyDataSetChanged makes the
     * adapter re-read the count and rows from it.
     */
    public void setResults(List<ContactsEntity> contacts){
        mContactsBaseList = contacts;
        mListAdaper.notifyDataSetChanged();
    }

    public void showList() {
        this.setAdapter(mListAdaper);
        // The list is read at tap time, so a selection uses whatever results setResults stored
        // last.
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onContactSelected(mContactsBaseList.get(position).getName(), mContactsBaseList.get(position).getNumber());
                dismiss();
            }
        });
        show();
    }

    public abstract void onContactSelected(String contactName, String number);

    private class ContactsAdapter extends BaseAdapter{

        public ContactsAdapter(Context context) {

        }


        @Override
        public int getCount() {
            return mContactsBaseList.size();
        }

        @Override
        public Object getItem(int position) {
            return mContactsBaseList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so click handling relies on position rather than id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and both text fields are rebound on each call, so a reused
            // row never shows another contact's data.
            if (convertView == null)
                convertView = mInflater.inflate(R.layout.contact_popup_list_item, parent, false);

            ContactsEntity contactObj = mContactsBaseList.get(position);

            ((TextView) convertView.findViewById(R.id.txtContactNamePopup)).setText(contactObj.getName());
            ((TextView) convertView.findViewById(R.id.txtContactNumberPopup)).setText(contactObj.getNumber());

            return  convertView;
        }
    }
}
