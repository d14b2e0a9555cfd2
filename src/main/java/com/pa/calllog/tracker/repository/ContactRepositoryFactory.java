/*
 * Dagger factory that returns a new ActivityNavigator on every get call, built from the database
 * and app providers at that moment.
 */
package com.pa.calllog.tracker.repository;

import com.pa.calllog.tracker.CHMApp;
import com.pa.calllog.tracker.database.CallLogDatabase;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ContactRepositoryFactory implements Factory<ActivityNavigator> {
   private final Provider<CallLogDatabase> databaseProvider;
   private final Provider<CHMApp> appProvider;

   public ContactRepositoryFactory(Provider<CallLogDatabase> databaseProvider, Provider<CHMApp> appProvider) {
      assert databaseProvider != null;
      this.databaseProvider = databaseProvider;
      assert appProvider != null;
      this.appProvider = appProvider;
   }

   public static Factory<ActivityNavigator> create(Provider<CallLogDatabase> databaseProvider,
                                                   Provider<CHMApp> appProvider) {
      return new ContactRepositoryFactory(databaseProvider, appProvider);
   }

   @Override
   public ActivityNavigator get() {
      // The constructor takes the database first and the app second, the reverse of the order
      // CallLogRepository uses.
      return new ActivityNavigator(this.databaseProvider.get(), this.appProvider.get());
   }
}
