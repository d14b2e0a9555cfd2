/*
 * Dagger factory that yields an ExcelExporter by calling the module's package-private builder,
 * which it can reach because both classes share this package.
 */
package com.pa.calllog.tracker.di;

import com.pa.calllog.tracker.export.ExcelExporter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ExcelExporterFactory implements Factory<ExcelExporter> {
  private final AppModule module;

  public ExcelExporterFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ExcelExporter get() {
    // Every get builds a fresh exporter because createExporter makes a new instance each time; a
    // null result would throw a NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.createExporter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ExcelExporter> create(AppModule module) {
    return new ExcelExporterFactory(module);
  }
}
