/*
 * Stand-in for the phone's SMS provider (Telephony.Sms, authority "sms"): the messages, received
 * (MESSAGE_TYPE_INBOX) and sent (MESSAGE_TYPE_SENT).
 */
package phone;

import android.provider.Telephony.Sms;

public class SmsProvider extends TableProvider {

    public SmsProvider() {
        super("sms", Sms.CONTENT_URI, Sms._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + Sms.ADDRESS + " TEXT, "
                + Sms.BODY + " TEXT, " + Sms.DATE + " INTEGER, " + Sms.TYPE + " INTEGER");
    }
}
