/*
 * Sets ContactCallsFragment's callRepository field from a stored provider, the same way the
 * CallerProfileFragment injector does but with a single dependency.
 */
package com.pa.calllog.tracker.callerprofile;

import com.pa.calllog.tracker.database.CallLogDatabase;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ContactCallsFragment_MembersInjector implements MembersInjector<ContactCallsFragment> {
  private final Provider<CallLogDatabase> callRepositoryProvider;

  public ContactCallsFragment_MembersInjector(Provider<CallLogDatabase> callRepositoryProvider) {
    assert callRepositoryProvider != null;
    this.callRepositoryProvider = callRepositoryProvider;
  }

  public static MembersInjector<ContactCallsFragment> create(
      Provider<CallLogDatabase> callRepositoryProvider) {
    return new ContactCallsFragment_MembersInjector(callRepositoryProvider);
  }

  @Override
  public void injectMembers(ContactCallsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked again on every call, so injecting twice can replace the fragment's
    // existing repository.
    instance.callRepository = callRepositoryProvider.get();
  }
}
