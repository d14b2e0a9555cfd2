package com.pa.calllog.tracker.callerprofile;

import com.pa.calllog.tracker.CHMApp;
import com.pa.calllog.tracker.analytics.EventTracker;
import com.pa.calllog.tracker.repository.ActivityNavigator;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ExportFragmentInjector implements MembersInjector<BackupFragment> {
  private final Provider<CHMApp> chmAppProvider;
  private final Provider<ActivityNavigator> callLogModelProvider;
  private final Provider<EventTracker> callLogRepositoryProvider;

  public ExportFragmentInjector(Provider<CHMApp> chmAppProvider,
      Provider<ActivityNavigator> callLogModelProvider,
      Provider<EventTracker> callLogRepositoryProvider) {  
    assert chmAppProvider != null;
    this.chmAppProvider = chmAppProvider;
    assert callLogModelProvider != null;
    this.callLogModelProvider = callLogModelProvider;
    assert callLogRepositoryProvider != null;
    this.callLogRepositoryProvider = callLogRepositoryProvider;
  }

  public static MembersInjector<BackupFragment> create(
      Provider<CHMApp> chmAppProvider,
      Provider<ActivityNavigator> callLogModelProvider,
      Provider<EventTracker> callLogRepositoryProvider) {  
    return new ExportFragmentInjector(chmAppProvider, callLogModelProvider, callLogRepositoryProvider);
  }

  @Override
  public void injectMembers(BackupFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.app = chmAppProvider.get();
    instance.backupManager = callLogModelProvider.get();
    instance.tracker = callLogRepositoryProvider.get();
  }
}
