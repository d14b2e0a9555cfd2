/*
 * Sets a PolicyDialogFragment's tracker field from an EventTracker provider kept since
 * construction. Each injectMembers call asks the provider once and stores the value.
 */
package com.pa.calllog.tracker.callerprofile;

import com.pa.calllog.tracker.analytics.EventTracker;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class PolicyDialogMembersInjector
    implements MembersInjector<PolicyDialogFragment> {
  private final Provider<EventTracker> trackerProvider;

  public PolicyDialogMembersInjector(Provider<EventTracker> trackerProvider) {
    // This null check applies only when assertions are enabled; otherwise a null provider fails
    // later at injection.
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
  }

  public static MembersInjector<PolicyDialogFragment> create(
      Provider<EventTracker> trackerProvider) {
    return new PolicyDialogMembersInjector(trackerProvider);
  }

  @Override
  public void injectMembers(PolicyDialogFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.tracker = trackerProvider.get();
  }
}
