/*
 * Sets a LogsPagerFragment's tracker field from an EventTracker provider kept since construction.
 * Each injectMembers call queries the provider once and assigns the result.
 */
package com.pa.calllog.tracker.callerprofile;

import com.pa.calllog.tracker.analytics.EventTracker;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class LogsPagerMembersInjector implements MembersInjector<LogsPagerFragment> {
  private final Provider<EventTracker> trackerProvider;

  public LogsPagerMembersInjector(Provider<EventTracker> trackerProvider) {
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
  }

  public static MembersInjector<LogsPagerFragment> create(
      Provider<EventTracker> trackerProvider) {
    return new LogsPagerMembersInjector(trackerProvider);
  }

  @Override
  public void injectMembers(LogsPagerFragment instance) {
    // A null fragment is rejected with a NullPointerException before the provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.tracker = trackerProvider.get();
  }
}
