/*
 * Service that refreshes the stored contact details for every distinct number in the call log and
 * then broadcasts ACTION_CONTACTS_CHANGED inside the app. onCreate injects the database. Each
 * start runs the lookup on its own thread, replaces the stored contacts with the ones found, and
 * stops the service for that start.
 */
package com.pa.calllog.tracker.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pa.calllog.tracker.CHMApp;
import com.pa.calllog.tracker.database.CallLogDatabase;
import com.pa.calllog.tracker.model.ContactDetails;
import com.pa.calllog.tracker.util.CallUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Refreshes the contact details of the numbers in the log from the phone's contacts, then tells the call lists.
 */
public class ContactSyncService extends Service {

    public static final String ACTION_CONTACTS_CHANGED = "com.pa.calllog.tracker.CONTACTS_CHANGED";

    CallLogDatabase database;

    @Override
    public void onCreate() {
        super.onCreate();
        CHMApp.getInstance().getAppComponent().inject(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread() {
            @Override
            public void run() {
                List<ContactDetails> contacts = new ArrayList<>();
                // Numbers with no matching contact are left out of the list passed to
                // replaceContacts.
                for (String number : database.getDistinctNumbers()) {
                    ContactDetails contact = CallUtils.findContact(ContactSyncService.this, number);
                    if (contact != null) {
                        contacts.add(contact);
                    }
                }
                database.replaceContacts(contacts, true);
                LocalBroadcastManager.getInstance(ContactSyncService.this)
                        .sendBroadcast(new Intent(ACTION_CONTACTS_CHANGED));
                // Stops the service only when this is the most recent start, so an earlier thread
                // that finishes does not stop one started later.
                stopSelf(startId);
            }
        }.start();
        // If the process is killed, the system does not restart the service for this start.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
