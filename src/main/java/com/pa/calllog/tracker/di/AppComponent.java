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

    void inject(AdvancedSearchFragment activity);

    void inject(AutoDeleteFragment activity);

    void inject(BackupFragment activity);

    void inject(CallLogFragment activity);

    void inject(CallerProfileFragment activity);

    void inject(ContactCallsFragment activity);

    void inject(FakeCallFragment activity);

    void inject(LogsPagerFragment activity);

    void inject(PolicyDialogFragment activity);

    void inject(CallReceiver activity);

    void inject(ContactSyncService activity);

    CallLogDatabase getDatabaseHelper();

    ActivityNavigator getContactRepository();

    CallLogRepository getCallRecordsListener();
}
