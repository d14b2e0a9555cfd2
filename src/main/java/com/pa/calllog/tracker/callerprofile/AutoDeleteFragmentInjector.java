/*
 * Fills the store, app and tracker fields of an AutoDeleteFragment from three providers, with one
 * get() call per field on each injectMembers run. Instances come from the constructor or from
 * create, which only forwards its arguments.
 */
package com.pa.calllog.tracker.callerprofile;

import com.pa.calllog.tracker.CHMApp;
import com.pa.calllog.tracker.analytics.EventTracker;
import com.pa.calllog.tracker.database.CallLogDatabase;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class AutoDeleteFragmentInjector implements MembersInjector<AutoDeleteFragment> {
  private final Provider<CallLogDatabase> storeProvider;

  private final Provider<CHMApp> appProvider;

  private final Provider<EventTracker> trackerProvider;

  public AutoDeleteFragmentInjector(
      Provider<CallLogDatabase> storeProvider,
      Provider<CHMApp> appProvider,
      Provider<EventTracker> trackerProvider) {
    // These asserts check only when assertions are enabled, so a null provider may otherwise be
    // stored and fail later at get().
    assert storeProvider != null;
    this.storeProvider = storeProvider;
    assert appProvider != null;
    this.appProvider = appProvider;
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
  }

  public static MembersInjector<AutoDeleteFragment> create(
      Provider<CallLogDatabase> storeProvider,
      Provider<CHMApp> appProvider,
      Provider<EventTracker> trackerProvider) {
    return new AutoDeleteFragmentInjector(storeProvider, appProvider, trackerProvider);
  }

  @Override
  public void injectMembers(AutoDeleteFragment instance) {
    // A null fragment fails here before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.store = storeProvider.get();
    instance.app = appProvider.get();
    instance.tracker = trackerProvider.get();
  }
}
