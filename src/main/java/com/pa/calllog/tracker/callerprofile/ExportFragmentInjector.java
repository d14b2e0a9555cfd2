/*
 * Dagger members injector that sets BackupFragment's app, backupManager and tracker fields from
 * three providers, taking one get() per field for each injectMembers call.
 */
package com.pa.calllog.tracker.callerprofile;

import com.pa.calllog.tracker.CHMApp;
import com.pa.calllog.tracker.analytics.EventTracker;
import com.pa.calllog.tracker.repository.ActivityNavigator;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ExportFragmentInjector implements MembersInjector<BackupFragment> {
  private final Provider<CHMApp> chmAppProvider;
  private final Provider<ActivityNavigator> backupManagerProvider;
  private final Provider<EventTracker> trackerProvider;

  /**
   * Null checks are assert statements and run only with assertions enabled.
   */
  public ExportFragmentInjector(Provider<CHMApp> chmAppProvider,
      Provider<ActivityNavigator> backupManagerProvider,
      Provider<EventTracker> trackerProvider) {  
    assert chmAppProvider != null;
    this.chmAppProvider = chmAppProvider;
    assert backupManagerProvider != null;
    this.backupManagerProvider = backupManagerProvider;
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
  }

  public static MembersInjector<BackupFragment> create(
      Provider<CHMApp> chmAppProvider,
      Provider<ActivityNavigator> backupManagerProvider,
      Provider<EventTracker> trackerProvider) {  
    return new ExportFragmentInjector(chmAppProvider, backupManagerProvider, trackerProvider);
  }

  @Override
  public void injectMembers(BackupFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.app = chmAppProvider.get();
    instance.backupManager = backupManagerProvider.get();
    instance.tracker = trackerProvider.get();
  }
}
