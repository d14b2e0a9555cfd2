/*
 * Builds the application's dependency graph once from an AppModule and serves it through the
 * AppComponent methods. Builder checks that a module is present, the constructor runs initialize,
 * and initialize wires providers in dependency order, wrapping the app, database, navigator,
 * repository, event tracker and exporter so each is created once per component, then builds one
 * members injector per injectable class from those shared providers. After that each inject call
 * hands its target to the matching injector, and the getters read the same providers, so injected
 * fields and getter results share instances.
 */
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
  /**
   * Providers wrapped in DoubleCheck, assigned once in initialize and never changed afterwards;
   * they hold the per-component single instances.
   */
  private Provider<CHMApp> appProvider;
  private Provider<CallLogDatabase> databaseHelperProvider;
  private Provider<ActivityNavigator> callLogManagerProvider;
  private Provider<CallLogRepository> callLogRepositoryProvider;
  private Provider<EventTracker> eventTrackerProvider;
  /**
   * Members injectors, one per inject method; each writes the target's fields from the providers
   * it was created with.
   */
  private MembersInjector<SplashscreenActivity> splashscreenInjector;
  private Provider<ExcelExporter> exporterProvider;
  private MembersInjector<AdvancedSearchFragment> advancedSearchInjector;
  private MembersInjector<CallLogFragment> callLogInjector;
  private MembersInjector<AutoDeleteFragment> autoDeleteInjector;
  private MembersInjector<BackupFragment> backupInjector;
  private MembersInjector<CallerProfileFragment> callerProfileInjector;
  private MembersInjector<ContactCallsFragment> contactCallsInjector;
  private MembersInjector<FakeCallFragment> fakeCallInjector;
  private MembersInjector<LogsPagerFragment> logsPagerInjector;
  private MembersInjector<PolicyDialogFragment> policyDialogInjector;
  private MembersInjector<CallReceiver> callReceiverInjector;
  private MembersInjector<ContactSyncService> contactSyncServiceInjector;

  /**
   * Private so a component can only be made through Builder.build, which has already checked the
   * module.
   */
  private DaggerAppComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here: each factory is given the provider object itself, so a provider must be
   * assigned before any later line passes it on; moving, say, the repository line above the
   * database line would hand it a field that is still null.
   */
  private void initialize(final Builder builder) {
    // DoubleCheck memoizes the factory's result, so every consumer of appProvider gets the one
    // application object supplied by the module.
    this.appProvider = DoubleCheck.provider(AppModuleProvideAppFactory.create(builder.appModule));

    this.databaseHelperProvider =
        DoubleCheck.provider(CallLogDatabaseProvider.create(appProvider));

    // The field named callLogManagerProvider is filled by ContactRepositoryFactory and yields an
    // ActivityNavigator built from the database and the app.
    this.callLogManagerProvider =
        DoubleCheck.provider(ContactRepositoryFactory.create(databaseHelperProvider, appProvider));

    // Depends on all three providers above and is the deepest link in the chain: app, then
    // database, then navigator, then repository.
    this.callLogRepositoryProvider =
        DoubleCheck.provider(
            CallLogRepositoryFactory.create(
                appProvider, databaseHelperProvider, callLogManagerProvider));

    this.eventTrackerProvider =
        DoubleCheck.provider(EventTrackerFactory.create(appProvider));

    this.splashscreenInjector =
        SplashscreenActivityMembersInjector.createInjector(
            databaseHelperProvider,
            callLogManagerProvider,
            callLogRepositoryProvider,
            eventTrackerProvider);

    // The exporter comes straight from the module rather than from another provider, and
    // DoubleCheck makes it one shared ExcelExporter, so its per-export fields are shared by every
    // fragment that receives it.
    this.exporterProvider =
        DoubleCheck.provider(ExcelExporterFactory.create(builder.appModule));

    // The advanced search fragment is wired through StatisticsFragment_Injector, and the backup
    // fragment below through ExportFragmentInjector; the injector chosen decides which fields are
    // filled.
    this.advancedSearchInjector =
        StatisticsFragment_Injector.create(
            exporterProvider,
            databaseHelperProvider,
            callLogManagerProvider,
            appProvider,
            eventTrackerProvider);

    this.callLogInjector =
        CallLogFragmentInjector.create(
            exporterProvider,
            databaseHelperProvider,
            callLogManagerProvider,
            eventTrackerProvider);

    this.autoDeleteInjector =
        AutoDeleteFragmentInjector.create(
            databaseHelperProvider, appProvider, eventTrackerProvider);

    this.backupInjector =
        ExportFragmentInjector.create(appProvider, callLogManagerProvider, eventTrackerProvider);

    this.callerProfileInjector = CallerProfileFragment_MembersInjector.create(databaseHelperProvider, eventTrackerProvider);

    this.contactCallsInjector =
        ContactCallsFragment_MembersInjector.create(databaseHelperProvider);

    this.fakeCallInjector =
        FakeCallMembersInjector.create(
            callLogManagerProvider, appProvider, eventTrackerProvider, databaseHelperProvider);

    this.logsPagerInjector =
        LogsPagerMembersInjector.create(eventTrackerProvider);

    this.policyDialogInjector = PolicyDialogMembersInjector.create(eventTrackerProvider);

    this.callReceiverInjector =
        CallReceiverMembersInjector.create(callLogManagerProvider);

    this.contactSyncServiceInjector =
        ContactSyncServiceInjectorFactory.create(databaseHelperProvider);
  }

  /**
   * Each inject method delegates to the injector built in initialize; it fills an instance the
   * caller already created and returns nothing.
   */
  @Override
  public void inject(SplashscreenActivity activity) {
    splashscreenInjector.injectMembers(activity);
  }

  @Override
  public void inject(AdvancedSearchFragment fragment) {
    advancedSearchInjector.injectMembers(fragment);
  }

  @Override
  public void inject(AutoDeleteFragment fragment) {
    autoDeleteInjector.injectMembers(fragment);
  }

  @Override
  public void inject(BackupFragment fragment) {
    backupInjector.injectMembers(fragment);
  }

  @Override
  public void inject(CallLogFragment fragment) {
    callLogInjector.injectMembers(fragment);
  }

  @Override
  public void inject(CallerProfileFragment fragment) {
    callerProfileInjector.injectMembers(fragment);
  }

  @Override
  public void inject(ContactCallsFragment fragment) {
    contactCallsInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FakeCallFragment fragment) {
    fakeCallInjector.injectMembers(fragment);
  }

  @Override
  public void inject(LogsPagerFragment fragment) {
    logsPagerInjector.injectMembers(fragment);
  }

  @Override
  public void inject(PolicyDialogFragment fragment) {
    policyDialogInjector.injectMembers(fragment);
  }

  @Override
  public void inject(CallReceiver receiver) {
    callReceiverInjector.injectMembers(receiver);
  }

  @Override
  public void inject(ContactSyncService service) {
    contactSyncServiceInjector.injectMembers(service);
  }

  /**
   * Returns the memoized database, the same object injected into the fragments, the splash screen
   * and the sync service.
   */
  @Override
  public CallLogDatabase getDatabaseHelper() {
    return databaseHelperProvider.get();
  }

  @Override
  public ActivityNavigator getCallLogManager() {
    return callLogManagerProvider.get();
  }

  @Override
  public CallLogRepository getCallRecordsListener() {
    return callLogRepositoryProvider.get();
  }

  /**
   * Collects the one required module; builder() is the only way to get one, since the constructor
   * is private.
   */
  public static final class Builder {
    private AppModule appModule;

    private Builder() {}

    /**
     * Fails with IllegalStateException when appModule was never called, so initialize can read
     * builder.appModule without a null check.
     */
    public AppComponent build() {
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    /**
     * Rejects null at once through Preconditions.checkNotNull; calling it again replaces the
     * earlier module, and it returns this for chaining.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}
