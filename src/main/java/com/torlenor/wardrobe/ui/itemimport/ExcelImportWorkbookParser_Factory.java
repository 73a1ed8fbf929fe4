/*
 * Creates an ExcelImportWorkbookParser from a Context and an ExcelImportSnapshotProvider supplied
 * through Dagger Provider objects. create and the constructor only store the two providers. get
 * resolves them and calls newInstance, whose new gives a separate parser per call. The parser and
 * the template writer reach the snapshot provider through separate Provider fields, so any sharing
 * depends on those bindings.
 */
package com.torlenor.wardrobe.ui.itemimport;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExcelImportWorkbookParser_Factory implements Factory<ExcelImportWorkbookParser> {
  private final Provider<Context> contextProvider;

  private final Provider<ExcelImportSnapshotProvider> snapshotProvider;

  public ExcelImportWorkbookParser_Factory(Provider<Context> contextProvider,
      Provider<ExcelImportSnapshotProvider> snapshotProvider) {
    this.contextProvider = contextProvider;
    this.snapshotProvider = snapshotProvider;
  }

  @Override
  public ExcelImportWorkbookParser get() {
    return newInstance(contextProvider.get(), snapshotProvider.get());
  }

  public static ExcelImportWorkbookParser_Factory create(Provider<Context> contextProvider,
      Provider<ExcelImportSnapshotProvider> snapshotProvider) {
    return new ExcelImportWorkbookParser_Factory(contextProvider, snapshotProvider);
  }

  public static ExcelImportWorkbookParser newInstance(Context context,
      ExcelImportSnapshotProvider snapshotProvider) {
    return new ExcelImportWorkbookParser(context, snapshotProvider);
  }
}
