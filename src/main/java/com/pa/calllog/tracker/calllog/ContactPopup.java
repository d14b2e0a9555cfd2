/*
 * Lists contacts in a non-modal drop-down and reports a picked contact's name and number through
 * onContactSelected, which subclasses implement. The inner adapter reads the outer contacts field
 * directly, so setContacts swaps the list and refreshes the rows. showPopup attaches the adapter
 * and the item click handler and then shows the list.
 */
package com.pa.calllog.tracker.calllog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.pa.calllog.tracker.R;
import com.pa.calllog.tracker.model.ContactDetails;

import java.util.List;

public abstract class ContactPopup extends ListPopupWindow {

    LayoutInflater inflater;
    private List<ContactDetails> contacts;
    private ContactAdapter adapter;


    public ContactPopup(Context context, List<ContactDetails> contacts) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.contacts = contacts;
        adapter = new ContactAdapter(context);
        setModal(false);
    }

    public void showPopup() {
        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes the current contacts list, so the callback reflects
                // the latest setContacts call; the popup closes after the subclass has handled the
                // selection.
                onContactSelected(contacts.get(position).getContactName(), contacts.get(position).getPhoneNumber());
                dismiss();
            }
        });

        show();
    }

    public abstract void onContactSelected(String contactName, String contactNumber);

    public void setContacts(List<ContactDetails> contacts) {
        this.contacts = contacts;
        // The adapter keeps no copy of the list; notifying it makes it read the new list.
        adapter.notifyDataSetChanged();
    }

    private class ContactAdapter extends BaseAdapter {

        public ContactAdapter(Context context) {

        }

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused, and only its two text fields are rewritten.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.contact_popup_list_item, parent, false);
            }

            ContactDetails contact = contacts.get(position);

            TextView nameView = (TextView) convertView.findViewById(R.id.txtContactNamePopup);
            nameView.setText(contact.getContactName());

            nameView = (TextView) convertView.findViewById(R.id.txtContactNumberPopup);
            nameView.setText(contact.getPhoneNumber());

            return convertView;
        }
    }
}
