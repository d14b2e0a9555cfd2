/*
 * Sets CallerProfileFragment's callRepository and analytics fields from two providers that are
 * stored when the injector is built. Each injectMembers call asks each provider for a value again.
 * Whether fragments share one database or tracker instance therefore depends on the providers.
 */
package com.pa.calllog.tracker.callerprofile;

import com.pa.calllog.tracker.analytics.EventTracker;
import com.pa.calllog.tracker.database.CallLogDatabase;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class CallerProfileFragment_MembersInjector implements MembersInjector<CallerProfileFragment> {
  private final Provider<CallLogDatabase> callRepositoryProvider;
  private final Provider<EventTracker> analyticsProvider;

  public CallerProfileFragment_MembersInjector(
      Provider<CallLogDatabase> callRepositoryProvider,
      Provider<EventTracker> analyticsProvider) {
    // These asserts run only when assertions are enabled. Otherwise a null provider is stored and
    // fails later, inside injectMembers, on the first get call.
    assert callRepositoryProvider != null;
    this.callRepositoryProvider = callRepositoryProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<CallerProfileFragment> create(
      Provider<CallLogDatabase> callRepositoryProvider,
      Provider<EventTracker> analyticsProvider) {
    return new CallerProfileFragment_MembersInjector(
        callRepositoryProvider, analyticsProvider);
  }

  @Override
  public void injectMembers(CallerProfileFragment instance) {
    // Rejects a null fragment with an explicit message instead of failing later on a field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.callRepository = callRepositoryProvider.get();
    instance.analytics = analyticsProvider.get();
  }
}
