package com.pa.calllog.tracker.receiver;

import com.pa.calllog.tracker.manager.ActivityNavigator;

public final class CallReceiverMembersInjector implements a.a_2<CallReceiver> {
    private final javax.a.a_2<ActivityNavigator> callLogManagerProvider;

    public CallReceiverMembersInjector(javax.a.a_2<ActivityNavigator> callLogManagerProvider) {
        assert callLogManagerProvider != null;
        this.callLogManagerProvider = callLogManagerProvider;
    }

    public static a.a_2<CallReceiver> create(
            javax.a.a_2<ActivityNavigator> callLogManagerProvider) {
        return new CallReceiverMembersInjector(callLogManagerProvider);
    }

    @Override
    public void a(CallReceiver instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.callLogManager = callLogManagerProvider.b();
    }
}
