/*
 * Dagger members injector that fills CallLogFragment's four package-private @Inject fields, one
 * value per provider, each time injectMembers is called.
 */
package com.pa.calllog.tracker.callerprofile;

import com.pa.calllog.tracker.analytics.EventTracker;
import com.pa.calllog.tracker.database.CallLogDatabase;
import com.pa.calllog.tracker.export.ExcelExporter;
import com.pa.calllog.tracker.repository.ActivityNavigator;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class CallLogFragmentInjector implements MembersInjector<CallLogFragment> {
  private final Provider<ExcelExporter> excelExporterProvider;
  private final Provider<CallLogDatabase> callLogDatabaseProvider;
  private final Provider<ActivityNavigator> callHelperProvider;
  private final Provider<EventTracker> analyticsProvider;

  /**
   * The null checks are assert statements, so they only run when the JVM has assertions enabled.
   */
  public CallLogFragmentInjector(Provider<ExcelExporter> excelExporterProvider,
      Provider<CallLogDatabase> callLogDatabaseProvider,
      Provider<ActivityNavigator> callHelperProvider,
      Provider<EventTracker> analyticsProvider) {  
    assert excelExporterProvider != null;
    this.excelExporterProvider = excelExporterProvider;
    assert callLogDatabaseProvider != null;
    this.callLogDatabaseProvider = callLogDatabaseProvider;
    assert callHelperProvider != null;
    this.callHelperProvider = callHelperProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
  }

  /**
   * Static factory that only forwards the four providers to the constructor.
   */
  public static MembersInjector<CallLogFragment> create(
      Provider<ExcelExporter> excelExporterProvider,
      Provider<CallLogDatabase> callLogDatabaseProvider,
      Provider<ActivityNavigator> callHelperProvider,
      Provider<EventTracker> analyticsProvider) {  
    return new CallLogFragmentInjector(excelExporterProvider, callLogDatabaseProvider, callHelperProvider, analyticsProvider);
  }

  @Override
  public void injectMembers(CallLogFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.excelExporter = excelExporterProvider.get();
    instance.callLogDatabase = callLogDatabaseProvider.get();
    instance.callHelper = callHelperProvider.get();
    instance.analytics = analyticsProvider.get();
  }
}
