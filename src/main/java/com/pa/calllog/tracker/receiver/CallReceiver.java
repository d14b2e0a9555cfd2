/*
 * Listens for outgoing-call and phone-state broadcasts and schedules a call-log refresh through
 * the injected ActivityNavigator. Both paths wait four seconds on a Handler and then run the same
 * update-and-sync sequence, so callLogManager has to be injected before either delayed task runs.
 */
package com.pa.calllog.tracker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.pa.calllog.tracker.CHMApp;
import com.pa.calllog.tracker.repository.ActivityNavigator;
import com.pa.calllog.tracker.support.Logger;
import com.pa.calllog.tracker.util.CallUtils;

public class CallReceiver extends BroadcastReceiver {

    /**
     * Null until the inject call at the top of onReceive sets it through
     * CallReceiverMembersInjector.
     */
    ActivityNavigator callLogManager;

    @Override
    public void onReceive(final Context context, Intent intent) {

        // Fills callLogManager before the delayed tasks below read it.
        CHMApp.getInstance().getAppComponent().inject(this);

        String action = intent.getAction();

        if(action.equals(android.content.Intent.ACTION_NEW_OUTGOING_CALL)){
            // Outgoing call
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // When isKeepDeleted is false, the log is synced, updated and then synced
                    // again; when it is true, only the update and one sync run.
                    if(!CallUtils.isKeepDeleted(context)){
                        callLogManager.syncCallLog(context);
                    }

                    callLogManager.updateCallLog(context);
                    callLogManager.syncCallLog(context);
                }
            }, 4000);

            Logger.log("Outgoing Call");
        }
        if(action.equals("android.intent.action.PHONE_STATE")){

            String phone_state = intent.getExtras().getString("state");
            // Only the IDLE state, reached when a call ends, schedules work; any other state is
            // ignored.
            if(phone_state.equals(TelephonyManager.EXTRA_STATE_IDLE)){
                // Call has been disconnected
                Logger.log("Idle");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!CallUtils.isKeepDeleted(context)){
                            callLogManager.syncCallLog(context);
                        }

                        callLogManager.updateCallLog(context);
                        callLogManager.syncCallLog(context);
                    }
                }, 4000);
            }
        }
    }
}
