/*
 * Dagger factory that supplies the application instance by asking the wrapped AppModule on every
 * get call.
 */
package com.pa.calllog.tracker.di;

import com.pa.calllog.tracker.CHMApp;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModuleProvideAppFactory implements Factory<CHMApp> {
  private final AppModule module;

  public AppModuleProvideAppFactory(AppModule module) {
    // Checked only when assertions are enabled; otherwise a null module surfaces later as a
    // NullPointerException in get.
    assert module != null;
    this.module = module;
  }

  @Override
  public CHMApp get() {
    // A null application in the module throws a NullPointerException with this message instead of
    // passing null on.
    return Preconditions.checkNotNull(
        module.getApp(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CHMApp> create(AppModule module) {
    return new AppModuleProvideAppFactory(module);
  }
}
