/*
 * Fills the dependency fields of an AdvancedSearchFragment from five providers, as a Dagger
 * members injector. create and the constructor only keep the providers. Each injectMembers call
 * asks every provider again, so whether the fragment gets shared or new objects depends on how
 * each provider is scoped.
 */
package com.pa.calllog.tracker.callerprofile;

import com.pa.calllog.tracker.CHMApp;
import com.pa.calllog.tracker.analytics.EventTracker;
import com.pa.calllog.tracker.database.CallLogDatabase;
import com.pa.calllog.tracker.export.ExcelExporter;
import com.pa.calllog.tracker.repository.ActivityNavigator;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class StatisticsFragment_Injector implements MembersInjector<AdvancedSearchFragment> {
  private final Provider<ExcelExporter> exporterProvider;
  private final Provider<CallLogDatabase> callLogRepositoryProvider;
  private final Provider<ActivityNavigator> callDeleterProvider;
  private final Provider<CHMApp> appProvider;
  private final Provider<EventTracker> analyticsProvider;

  public StatisticsFragment_Injector(
      Provider<ExcelExporter> exporterProvider,
      Provider<CallLogDatabase> callLogRepositoryProvider,
      Provider<ActivityNavigator> callDeleterProvider,
      Provider<CHMApp> appProvider,
      Provider<EventTracker> analyticsProvider) {
    // These null checks run only when the JVM has assertions enabled; otherwise a null provider
    // surfaces later as a NullPointerException in injectMembers.
    assert exporterProvider != null;
    this.exporterProvider = exporterProvider;
    assert callLogRepositoryProvider != null;
    this.callLogRepositoryProvider = callLogRepositoryProvider;
    assert callDeleterProvider != null;
    this.callDeleterProvider = callDeleterProvider;
    assert appProvider != null;
    this.appProvider = appProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<AdvancedSearchFragment> create(
      Provider<ExcelExporter> exporterProvider,
      Provider<CallLogDatabase> callLogRepositoryProvider,
      Provider<ActivityNavigator> callDeleterProvider,
      Provider<CHMApp> appProvider,
      Provider<EventTracker> analyticsProvider) {
    return new StatisticsFragment_Injector(
        exporterProvider, callLogRepositoryProvider, callDeleterProvider, appProvider, analyticsProvider);
  }

  @Override
  public void injectMembers(AdvancedSearchFragment instance) {
    // A null fragment is refused at once, before any provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The fields are set in this order, and the fragment must not read them before this call.
    instance.exporter = exporterProvider.get();
    instance.callLogRepository = callLogRepositoryProvider.get();
    instance.callDeleter = callDeleterProvider.get();
    instance.app = appProvider.get();
    instance.analytics = analyticsProvider.get();
  }
}
