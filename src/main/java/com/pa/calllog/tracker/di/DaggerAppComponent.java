package com.pa.calllog.tracker.di;

import com.pa.calllog.tracker.CHMApp;
import com.pa.calllog.tracker.SplashscreenActivity;
import com.pa.calllog.tracker.SplashscreenActivityMembersInjector;
import com.pa.calllog.tracker.analytics.EventTrackerFactory;
import com.pa.calllog.tracker.callerprofile.AdvancedSearchFragment;
import com.pa.calllog.tracker.callerprofile.AutoDeleteFragment;
import com.pa.calllog.tracker.callerprofile.AutoDeleteFragmentInjector;
import com.pa.calllog.tracker.callerprofile.BackupFragment;
import com.pa.calllog.tracker.callerprofile.CallLogFragment;
import com.pa.calllog.tracker.callerprofile.CallLogFragmentInjector;
import com.pa.calllog.tracker.callerprofile.CallerProfileFragment;
import com.pa.calllog.tracker.callerprofile.CallerProfileFragment_MembersInjector;
import com.pa.calllog.tracker.callerprofile.ContactCallsFragment;
import com.pa.calllog.tracker.callerprofile.ContactCallsFragment_MembersInjector;
import com.pa.calllog.tracker.callerprofile.ExportFragmentInjector;
import com.pa.calllog.tracker.callerprofile.FakeCallFragment;
import com.pa.calllog.tracker.callerprofile.FakeCallMembersInjector;
import com.pa.calllog.tracker.callerprofile.LogsPagerFragment;
import com.pa.calllog.tracker.callerprofile.LogsPagerMembersInjector;
import com.pa.calllog.tracker.callerprofile.PolicyDialogFragment;
import com.pa.calllog.tracker.callerprofile.PolicyDialogMembersInjector;
import com.pa.calllog.tracker.callerprofile.StatisticsFragment_Injector;
import com.pa.calllog.tracker.database.CallLogDatabase;
import com.pa.calllog.tracker.database.CallLogDatabaseProvider;
import com.pa.calllog.tracker.export.ExcelExporter;
import com.pa.calllog.tracker.repository.ActivityNavigator;
import com.pa.calllog.tracker.repository.CallLogRepository;
import com.pa.calllog.tracker.repository.CallLogRepositoryFactory;
import com.pa.calllog.tracker.repository.ContactRepositoryFactory;
import com.pa.calllog.tracker.receiver.CallReceiver;
import com.pa.calllog.tracker.receiver.CallReceiverMembersInjector;
import com.pa.calllog.tracker.service.ContactSyncService;
import com.pa.calllog.tracker.service.ContactSyncServiceInjectorFactory;
import com.pa.calllog.tracker.analytics.EventTracker;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  private Provider<CHMApp> appProvider;
  private Provider<CallLogDatabase> databaseHelperProvider;
  private Provider<ActivityNavigator> contactRepositoryProvider;
  private Provider<CallLogRepository> callLogRepositoryProvider;
  private Provider<EventTracker> settingsManagerProvider;
  private MembersInjector<SplashscreenActivity> splashscreenInjector;
  private Provider<ExcelExporter> exporterProvider;
  private MembersInjector<AdvancedSearchFragment> mainActivityInjector;
  private MembersInjector<CallLogFragment> callLogActivityInjector;
  private MembersInjector<AutoDeleteFragment> callHistoryFragmentInjector;
  private MembersInjector<BackupFragment> settingsActivityInjector;
  private MembersInjector<CallerProfileFragment> dialerActivityInjector;
  private MembersInjector<ContactCallsFragment> contactsFragmentInjector;
  private MembersInjector<FakeCallFragment> exportActivityInjector;
  private MembersInjector<LogsPagerFragment> aboutActivityInjector;
  private MembersInjector<PolicyDialogFragment> helpActivityInjector;
  private MembersInjector<CallReceiver> callReceiverInjector;
  private MembersInjector<ContactSyncService> contactSyncServiceInjector;

  private DaggerAppComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    this.appProvider = DoubleCheck.provider(AppModuleProvideAppFactory.create(builder.appModule));

    this.databaseHelperProvider =
        DoubleCheck.provider(CallLogDatabaseProvider.create(appProvider));

    this.contactRepositoryProvider =
        DoubleCheck.provider(ContactRepositoryFactory.create(databaseHelperProvider, appProvider));

    this.callLogRepositoryProvider =
        DoubleCheck.provider(
            CallLogRepositoryFactory.create(
                appProvider, databaseHelperProvider, contactRepositoryProvider));

    this.settingsManagerProvider =
        DoubleCheck.provider(EventTrackerFactory.create(appProvider));

    this.splashscreenInjector =
        SplashscreenActivityMembersInjector.createInjector(
            databaseHelperProvider,
            contactRepositoryProvider,
            callLogRepositoryProvider,
            settingsManagerProvider);

    this.exporterProvider =
        DoubleCheck.provider(ExcelExporterFactory.create(builder.appModule));

    this.mainActivityInjector =
        StatisticsFragment_Injector.create(
            exporterProvider,
            databaseHelperProvider,
            contactRepositoryProvider,
            appProvider,
            settingsManagerProvider);

    this.callLogActivityInjector =
        CallLogFragmentInjector.create(
            exporterProvider,
            databaseHelperProvider,
            contactRepositoryProvider,
            settingsManagerProvider);

    this.callHistoryFragmentInjector =
        AutoDeleteFragmentInjector.create(
            databaseHelperProvider, appProvider, settingsManagerProvider);

    this.settingsActivityInjector =
        ExportFragmentInjector.create(appProvider, contactRepositoryProvider, settingsManagerProvider);

    this.dialerActivityInjector = CallerProfileFragment_MembersInjector.create(databaseHelperProvider, settingsManagerProvider);

    this.contactsFragmentInjector =
        ContactCallsFragment_MembersInjector.create(databaseHelperProvider);

    this.exportActivityInjector =
        FakeCallMembersInjector.create(
            contactRepositoryProvider, appProvider, settingsManagerProvider, databaseHelperProvider);

    this.aboutActivityInjector =
        LogsPagerMembersInjector.create(settingsManagerProvider);

    this.helpActivityInjector = PolicyDialogMembersInjector.create(settingsManagerProvider);

    this.callReceiverInjector =
        CallReceiverMembersInjector.create(contactRepositoryProvider);

    this.contactSyncServiceInjector =
        ContactSyncServiceInjectorFactory.create(databaseHelperProvider);
  }

  @Override
  public void inject(SplashscreenActivity activity) {
    splashscreenInjector.injectMembers(activity);
  }

  @Override
  public void inject(AdvancedSearchFragment activity) {
    mainActivityInjector.injectMembers(activity);
  }

  @Override
  public void inject(AutoDeleteFragment activity) {
    callHistoryFragmentInjector.injectMembers(activity);
  }

  @Override
  public void inject(BackupFragment activity) {
    settingsActivityInjector.injectMembers(activity);
  }

  @Override
  public void inject(CallLogFragment activity) {
    callLogActivityInjector.injectMembers(activity);
  }

  @Override
  public void inject(CallerProfileFragment activity) {
    dialerActivityInjector.injectMembers(activity);
  }

  @Override
  public void inject(ContactCallsFragment activity) {
    contactsFragmentInjector.injectMembers(activity);
  }

  @Override
  public void inject(FakeCallFragment activity) {
    exportActivityInjector.injectMembers(activity);
  }

  @Override
  public void inject(LogsPagerFragment activity) {
    aboutActivityInjector.injectMembers(activity);
  }

  @Override
  public void inject(PolicyDialogFragment activity) {
    helpActivityInjector.injectMembers(activity);
  }

  @Override
  public void inject(CallReceiver activity) {
    callReceiverInjector.injectMembers(activity);
  }

  @Override
  public void inject(ContactSyncService activity) {
    contactSyncServiceInjector.injectMembers(activity);
  }

  @Override
  public CallLogDatabase getDatabaseHelper() {
    return databaseHelperProvider.get();
  }

  @Override
  public ActivityNavigator getContactRepository() {
    return contactRepositoryProvider.get();
  }

  @Override
  public CallLogRepository getCallRecordsListener() {
    return callLogRepositoryProvider.get();
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {}

    public AppComponent build() {
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}
