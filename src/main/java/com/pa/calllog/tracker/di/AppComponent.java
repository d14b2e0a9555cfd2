/*
 * Declares the object graph's entry points: twelve inject methods that fill the dependency fields
 * of an already created activity, fragment, broadcast receiver or service, and three getters that
 * return shared objects to callers that ask for them directly. DaggerAppComponent implements each
 * method.
 */
package com.pa.calllog.tracker.di;

import com.pa.calllog.tracker.SplashscreenActivity;
import com.pa.calllog.tracker.callerprofile.AdvancedSearchFragment;
import com.pa.calllog.tracker.callerprofile.AutoDeleteFragment;
import com.pa.calllog.tracker.callerprofile.BackupFragment;
import com.pa.calllog.tracker.callerprofile.CallLogFragment;
import com.pa.calllog.tracker.callerprofile.CallerProfileFragment;
import com.pa.calllog.tracker.callerprofile.ContactCallsFragment;
import com.pa.calllog.tracker.callerprofile.FakeCallFragment;
import com.pa.calllog.tracker.callerprofile.LogsPagerFragment;
import com.pa.calllog.tracker.callerprofile.PolicyDialogFragment;
import com.pa.calllog.tracker.database.CallLogDatabase;
import com.pa.calllog.tracker.repository.ActivityNavigator;
import com.pa.calllog.tracker.repository.CallLogRepository;
import com.pa.calllog.tracker.receiver.CallReceiver;
import com.pa.calllog.tracker.service.ContactSyncService;

public interface AppComponent {
    void inject(SplashscreenActivity activity);

    void inject(AdvancedSearchFragment fragment);

    void inject(AutoDeleteFragment fragment);

    void inject(BackupFragment fragment);

    void inject(CallLogFragment fragment);

    void inject(CallerProfileFragment fragment);

    void inject(ContactCallsFragment fragment);

    void inject(FakeCallFragment fragment);

    void inject(LogsPagerFragment fragment);

    void inject(PolicyDialogFragment fragment);

    void inject(CallReceiver receiver);

    void inject(ContactSyncService service);

    /**
     * Each getter returns the object held by one of the component's scoped providers, so repeated
     * calls give the same instance.
     */
    CallLogDatabase getDatabaseHelper();

    /**
     * The method name and return type differ: this one hands out the ActivityNavigator, and
     * getCallRecordsListener below hands out the CallLogRepository.
     */
    ActivityNavigator getCallLogManager();

    CallLogRepository getCallRecordsListener();
}
