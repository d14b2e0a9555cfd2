/*
 * Implements Dagger member injection for ContactSyncService. Each injectMembers call asks the held
 * Provider for a CallLogDatabase and writes it into the service's database field.
 */
package com.pa.calllog.tracker.service;

import com.pa.calllog.tracker.database.CallLogDatabase;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ContactSyncServiceInjectorFactory implements MembersInjector<ContactSyncService> {
  private final Provider<CallLogDatabase> databaseProvider;

  public ContactSyncServiceInjectorFactory(Provider<CallLogDatabase> databaseProvider) {
    // The assert only runs when assertions are enabled, so without them a null provider is stored
    // here unchecked.
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
  }

  public static MembersInjector<ContactSyncService> create(Provider<CallLogDatabase> databaseProvider) {
    return new ContactSyncServiceInjectorFactory(databaseProvider);
  }

  @Override
  public void injectMembers(ContactSyncService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.database = databaseProvider.get();
  }
}
