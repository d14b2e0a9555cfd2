/*
 * Dagger factory that builds a CallLogDatabase from the app object supplied by an injected
 * provider; each get() constructs a fresh database rather than caching one.
 */
package com.pa.calllog.tracker.database;

import com.pa.calllog.tracker.CHMApp;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class CallLogDatabaseProvider implements Factory<CallLogDatabase> {
   private final Provider<CHMApp> appProvider;

   public CallLogDatabaseProvider(Provider<CHMApp> appProvider) {
      // This null check runs only when JVM assertions are enabled.
      assert appProvider != null;
      this.appProvider = appProvider;
   }

   public static Factory<CallLogDatabase> create(Provider<CHMApp> appProvider) {
      return new CallLogDatabaseProvider(appProvider);
   }

   public CallLogDatabase createCallLogDatabase() {
      // The app is fetched from the provider on every call.
      return new CallLogDatabase(this.appProvider.get());
   }

   @Override
   public CallLogDatabase get() {
      return this.createCallLogDatabase();
   }
}
