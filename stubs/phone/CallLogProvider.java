/*
 * Stand-in for the phone's call log provider (CallLog.Calls, authority "call_log"): the calls, with the
 * CallLog.Calls columns the app reads and writes. Ids only grow, as the phone's do.
 */
package phone;

import android.provider.CallLog.Calls;

public class CallLogProvider extends TableProvider {

    public CallLogProvider() {
        super("calls", Calls.CONTENT_URI, Calls._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Calls.NUMBER + " TEXT, " + Calls.TYPE + " INTEGER, " + Calls.DURATION + " INTEGER DEFAULT 0, "
                + Calls.DATE + " INTEGER DEFAULT 0, " + Calls.NEW + " INTEGER DEFAULT 1, "
                + Calls.CACHED_NAME + " TEXT, " + Calls.CACHED_NUMBER_TYPE + " INTEGER DEFAULT 0, "
                + Calls.CACHED_NUMBER_LABEL + " TEXT");
    }
}
