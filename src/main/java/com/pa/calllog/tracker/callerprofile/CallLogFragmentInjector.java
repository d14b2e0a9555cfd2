package com.pa.calllog.tracker.callerprofile;

import com.pa.calllog.tracker.analytics.EventTracker;
import com.pa.calllog.tracker.database.CallLogDatabase;
import com.pa.calllog.tracker.export.ExcelExporter;
import com.pa.calllog.tracker.repository.ActivityNavigator;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class CallLogFragmentInjector implements MembersInjector<CallLogFragment> {
  private final Provider<ExcelExporter> analyticsProvider;
  private final Provider<CallLogDatabase> callLogDatabaseProvider;
  private final Provider<ActivityNavigator> callHelperProvider;
  private final Provider<EventTracker> analyticsProvider2;

  public CallLogFragmentInjector(Provider<ExcelExporter> analyticsProvider,
      Provider<CallLogDatabase> callLogDatabaseProvider,
      Provider<ActivityNavigator> callHelperProvider,
      Provider<EventTracker> analyticsProvider2) {  
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert callLogDatabaseProvider != null;
    this.callLogDatabaseProvider = callLogDatabaseProvider;
    assert callHelperProvider != null;
    this.callHelperProvider = callHelperProvider;
    assert analyticsProvider2 != null;
    this.analyticsProvider2 = analyticsProvider2;
  }

  public static MembersInjector<CallLogFragment> create(
      Provider<ExcelExporter> analyticsProvider,
      Provider<CallLogDatabase> callLogDatabaseProvider,
      Provider<ActivityNavigator> callHelperProvider,
      Provider<EventTracker> analyticsProvider2) {  
    return new CallLogFragmentInjector(analyticsProvider, callLogDatabaseProvider, callHelperProvider, analyticsProvider2);
  }

  @Override
  public void injectMembers(CallLogFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.settingsStore = analyticsProvider.get();
    instance.callLogDatabase = callLogDatabaseProvider.get();
    instance.callHelper = callHelperProvider.get();
    instance.analytics = analyticsProvider2.get();
  }
}
