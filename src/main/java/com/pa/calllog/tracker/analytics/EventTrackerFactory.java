/*
 * Dagger factory that builds an EventTracker each time get is called, asking the injected provider
 * for the application only at that moment.
 */
package com.pa.calllog.tracker.analytics;

import dagger.internal.Factory;
import com.pa.calllog.tracker.CHMApp;
import javax.inject.Provider;

public final class EventTrackerFactory implements Factory<EventTracker> {
	private final Provider<CHMApp> appProvider;

	public EventTrackerFactory(Provider<CHMApp> appProvider) {
		assert appProvider != null;
		this.appProvider = appProvider;
	}

	public static Factory<EventTracker> create(Provider<CHMApp> appProvider) {
		return new EventTrackerFactory(appProvider);
	}

	@Override
	public EventTracker get() {
		// Nothing is cached here, so every call creates a separate tracker.
		return new EventTracker(appProvider.get());
	}
}
