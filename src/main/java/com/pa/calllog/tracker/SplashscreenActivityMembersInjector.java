package com.pa.calllog.tracker;

import dagger.MembersInjector;
import com.pa.calllog.tracker.analytics.EventTracker;
import com.pa.calllog.tracker.database.CallLogDatabase;
import com.pa.calllog.tracker.repository.ActivityNavigator;
import com.pa.calllog.tracker.repository.CallLogRepository;
import javax.inject.Provider;

public final class SplashscreenActivityMembersInjector implements MembersInjector<SplashscreenActivity> {
	private final Provider<CallLogDatabase> settingsProvider;
	private final Provider<ActivityNavigator> presenterProvider;
	private final Provider<CallLogRepository> repositoryProvider;
	private final Provider<EventTracker> trackerProvider;

	public SplashscreenActivityMembersInjector(
			Provider<CallLogDatabase> settingsProvider,
			 Provider<ActivityNavigator> presenterProvider,
			 Provider<CallLogRepository> repositoryProvider,
			 Provider<EventTracker> trackerProvider) {
		assert settingsProvider != null;
		this.settingsProvider = settingsProvider;
		assert presenterProvider != null;
		this.presenterProvider = presenterProvider;
		assert repositoryProvider != null;
		this.repositoryProvider = repositoryProvider;
		assert trackerProvider != null;
		this.trackerProvider = trackerProvider;
	}

	public static MembersInjector<SplashscreenActivity> createInjector(
			Provider<CallLogDatabase> settingsProvider,
			 Provider<ActivityNavigator> presenterProvider,
			 Provider<CallLogRepository> repositoryProvider,
			 Provider<EventTracker> trackerProvider) {
		return new SplashscreenActivityMembersInjector(settingsProvider, presenterProvider, repositoryProvider, trackerProvider);
	}

	@Override
	public void injectMembers(SplashscreenActivity instance) {
		if (instance == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		}
		instance.contactSyncer = settingsProvider.get();
		instance.callLogInitializer = presenterProvider.get();
		instance.startupInitializer = repositoryProvider.get();
		instance.analyticsLogger = trackerProvider.get();
	}
}
