/*
 * Builds an ExcelImportTemplateWriter from a Context and an ExcelImportSnapshotProvider, both held
 * as Dagger Provider objects. get resolves the two and passes them to newInstance, which calls the
 * constructor, so every get makes a new writer. Whether writers from separate calls share one
 * snapshot provider depends on how that Provider is bound.
 */
package com.torlenor.wardrobe.ui.itemimport;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExcelImportTemplateWriter_Factory implements Factory<ExcelImportTemplateWriter> {
  private final Provider<Context> contextProvider;

  private final Provider<ExcelImportSnapshotProvider> snapshotProvider;

  public ExcelImportTemplateWriter_Factory(Provider<Context> contextProvider,
      Provider<ExcelImportSnapshotProvider> snapshotProvider) {
    this.contextProvider = contextProvider;
    this.snapshotProvider = snapshotProvider;
  }

  @Override
  public ExcelImportTemplateWriter get() {
    return newInstance(contextProvider.get(), snapshotProvider.get());
  }

  public static ExcelImportTemplateWriter_Factory create(Provider<Context> contextProvider,
      Provider<ExcelImportSnapshotProvider> snapshotProvider) {
    return new ExcelImportTemplateWriter_Factory(contextProvider, snapshotProvider);
  }

  public static ExcelImportTemplateWriter newInstance(Context context,
      ExcelImportSnapshotProvider snapshotProvider) {
    return new ExcelImportTemplateWriter(context, snapshotProvider);
  }
}
