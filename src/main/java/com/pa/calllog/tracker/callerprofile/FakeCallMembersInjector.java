/*
 * Fills the four injected fields of an already built FakeCallFragment from Dagger providers. The
 * providers are captured once, through create or the constructor. Each injectMembers call then
 * asks every provider for a value and assigns it to the matching fragment field. The fragment must
 * therefore be injected before it reads those fields.
 */
package com.pa.calllog.tracker.callerprofile;

import com.pa.calllog.tracker.CHMApp;
import com.pa.calllog.tracker.analytics.EventTracker;
import com.pa.calllog.tracker.database.CallLogDatabase;
import com.pa.calllog.tracker.repository.ActivityNavigator;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class FakeCallMembersInjector implements MembersInjector<FakeCallFragment> {
  private final Provider<ActivityNavigator> repositoryProvider;
  private final Provider<CHMApp> appProvider;
  private final Provider<EventTracker> trackerProvider;
  private final Provider<CallLogDatabase> callLogStoreProvider;

  public FakeCallMembersInjector(
      Provider<ActivityNavigator> repositoryProvider,
      Provider<CHMApp> appProvider,
      Provider<EventTracker> trackerProvider,
      Provider<CallLogDatabase> callLogStoreProvider) {
    // These assert checks run only when the JVM has assertions enabled. Without them a null
    // provider is stored here and only throws a NullPointerException at the first injectMembers
    // call.
    assert repositoryProvider != null;
    this.repositoryProvider = repositoryProvider;
    assert appProvider != null;
    this.appProvider = appProvider;
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
    assert callLogStoreProvider != null;
    this.callLogStoreProvider = callLogStoreProvider;
  }

  public static MembersInjector<FakeCallFragment> create(
      Provider<ActivityNavigator> repositoryProvider,
      Provider<CHMApp> appProvider,
      Provider<EventTracker> trackerProvider,
      Provider<CallLogDatabase> callLogStoreProvider) {
    return new FakeCallMembersInjector(
        repositoryProvider, appProvider, trackerProvider, callLogStoreProvider);
  }

  @Override
  public void injectMembers(FakeCallFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider's get is called once per injection. Field and provider names differ here:
    // callLogWriter receives the ActivityNavigator.
    instance.callLogWriter = repositoryProvider.get();
    instance.app = appProvider.get();
    instance.tracker = trackerProvider.get();
    instance.callLogStore = callLogStoreProvider.get();
  }
}
