/*
 * Fills a SplashscreenActivity's database, callLogInitializer, startupInitializer and
 * analyticsLogger fields through dagger's MembersInjector contract. The four providers are
 * captured once, either directly or through createInjector. Each injectMembers call then asks
 * every provider for a value and writes it straight into the matching field.
 */
package com.pa.calllog.tracker;

import dagger.MembersInjector;
import com.pa.calllog.tracker.analytics.EventTracker;
import com.pa.calllog.tracker.database.CallLogDatabase;
import com.pa.calllog.tracker.repository.ActivityNavigator;
import com.pa.calllog.tracker.repository.CallLogRepository;
import javax.inject.Provider;

public final class SplashscreenActivityMembersInjector implements MembersInjector<SplashscreenActivity> {
	private final Provider<CallLogDatabase> databaseProvider;
	private final Provider<ActivityNavigator> callLogInitializerProvider;
	private final Provider<CallLogRepository> repositoryProvider;
	private final Provider<EventTracker> trackerProvider;

	public SplashscreenActivityMembersInjector(
			Provider<CallLogDatabase> databaseProvider,
			 Provider<ActivityNavigator> callLogInitializerProvider,
			 Provider<CallLogRepository> repositoryProvider,
			 Provider<EventTracker> trackerProvider) {
		// These null checks run only when JVM assertions are enabled; otherwise a null provider is
		// stored and fails with a NullPointerException at its get() call inside injectMembers.
		assert databaseProvider != null;
		this.databaseProvider = databaseProvider;
		assert callLogInitializerProvider != null;
		this.callLogInitializerProvider = callLogInitializerProvider;
		assert repositoryProvider != null;
		this.repositoryProvider = repositoryProvider;
		assert trackerProvider != null;
		this.trackerProvider = trackerProvider;
	}

	public static MembersInjector<SplashscreenActivity> createInjector(
			Provider<CallLogDatabase> databaseProvider,
			 Provider<ActivityNavigator> callLogInitializerProvider,
			 Provider<CallLogRepository> repositoryProvider,
			 Provider<EventTracker> trackerProvider) {
		return new SplashscreenActivityMembersInjector(databaseProvider, callLogInitializerProvider, repositoryProvider, trackerProvider);
	}

	@Override
	public void injectMembers(SplashscreenActivity instance) {
		// A null target fails at once with an explicit message, before any provider is asked for a
		// value.
		if (instance == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		}
		instance.database = databaseProvider.get();
		// Fields are matched by type, not by name: the ActivityNavigator provider fills
		// callLogInitializer, and the CallLogRepository provider fills startupInitializer.
		instance.callLogInitializer = callLogInitializerProvider.get();
		instance.startupInitializer = repositoryProvider.get();
		instance.analyticsLogger = trackerProvider.get();
	}
}
