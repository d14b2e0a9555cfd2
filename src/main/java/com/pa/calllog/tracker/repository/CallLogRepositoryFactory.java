/*
 * Dagger factory that builds a CallLogRepository from three providers. The static create method
 * and the constructor only keep the providers. Each get call asks them for the app, the database
 * and the ActivityNavigator and returns a new repository, so any sharing comes from how the
 * providers are scoped.
 */
package com.pa.calllog.tracker.repository;

import com.pa.calllog.tracker.CHMApp;
import com.pa.calllog.tracker.database.CallLogDatabase;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class CallLogRepositoryFactory implements Factory<CallLogRepository> {
   private final Provider<CHMApp> appProvider;
   private final Provider<CallLogDatabase> databaseProvider;
   private final Provider<ActivityNavigator> callLogManagerProvider;

   public CallLogRepositoryFactory(Provider<CHMApp> appProvider, Provider<CallLogDatabase> databaseProvider,
                                   Provider<ActivityNavigator> callLogManagerProvider) {
      // These checks run only when assertions are enabled; with them off, a null provider fails in
      // get instead.
      assert appProvider != null;
      this.appProvider = appProvider;
      assert databaseProvider != null;
      this.databaseProvider = databaseProvider;
      assert callLogManagerProvider != null;
      this.callLogManagerProvider = callLogManagerProvider;
   }

   public static Factory<CallLogRepository> create(Provider<CHMApp> appProvider,
                                                   Provider<CallLogDatabase> databaseProvider,
                                                   Provider<ActivityNavigator> callLogManagerProvider) {
      return new CallLogRepositoryFactory(appProvider, databaseProvider, callLogManagerProvider);
   }

   @Override
   public CallLogRepository get() {
      return new CallLogRepository(this.appProvider.get(), this.databaseProvider.get(),
            this.callLogManagerProvider.get());
   }
}
