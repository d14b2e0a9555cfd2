/*
 * A Dagger members injector that fills CallReceiver's callLogManager field from a provider. The
 * create method wraps a provider, and injectMembers asks that provider for a value on every call.
 */
package com.pa.calllog.tracker.receiver;

import com.pa.calllog.tracker.repository.ActivityNavigator;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class CallReceiverMembersInjector implements MembersInjector<CallReceiver> {
    private final Provider<ActivityNavigator> callLogManagerProvider;

    public CallReceiverMembersInjector(Provider<ActivityNavigator> callLogManagerProvider) {
        // This check runs only when Java assertions are enabled.
        assert callLogManagerProvider != null;
        this.callLogManagerProvider = callLogManagerProvider;
    }

    public static MembersInjector<CallReceiver> create(
            Provider<ActivityNavigator> callLogManagerProvider) {
        return new CallReceiverMembersInjector(callLogManagerProvider);
    }

    @Override
    public void injectMembers(CallReceiver instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.callLogManager = callLogManagerProvider.get();
    }
}
