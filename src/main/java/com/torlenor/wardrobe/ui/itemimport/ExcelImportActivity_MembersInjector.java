/*
 * Supplies an ExcelImportActivity with the objects it uses for the Excel import flow, plus a
 * membership access gate, all taken from Dagger Provider objects. The constructor and create only
 * store the providers, and nothing is resolved until injectMembers runs. injectMembers takes one
 * value from each provider and hands it to the matching static setter. Those setters assign the
 * activity's fields directly, so the fields must be reachable from this package. Each setter can
 * also be used alone to set one field with a ready value.
 */
package com.torlenor.wardrobe.ui.itemimport;

import com.torlenor.wardrobe.data.repository.membership.MemberFeatureAccessGate;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ExcelImportActivity_MembersInjector implements MembersInjector<ExcelImportActivity> {
  /**
   * The template writer and workbook parser take a snapshot provider in their own factories.
   * Whether the activity's snapshotProvider is the same object they use depends on how this
   * Provider and theirs are bound.
   */
  private final Provider<ExcelImportSnapshotProvider> snapshotProvider;

  private final Provider<ExcelImportTemplateWriter> templateWriterProvider;

  private final Provider<ExcelImportWorkbookParser> workbookParserProvider;

  private final Provider<ExcelImportExecutor> importExecutorProvider;

  private final Provider<MemberFeatureAccessGate> memberFeatureAccessGateProvider;

  public ExcelImportActivity_MembersInjector(
      Provider<ExcelImportSnapshotProvider> snapshotProvider,
      Provider<ExcelImportTemplateWriter> templateWriterProvider,
      Provider<ExcelImportWorkbookParser> workbookParserProvider,
      Provider<ExcelImportExecutor> importExecutorProvider,
      Provider<MemberFeatureAccessGate> memberFeatureAccessGateProvider) {
    this.snapshotProvider = snapshotProvider;
    this.templateWriterProvider = templateWriterProvider;
    this.workbookParserProvider = workbookParserProvider;
    this.importExecutorProvider = importExecutorProvider;
    this.memberFeatureAccessGateProvider = memberFeatureAccessGateProvider;
  }

  public static MembersInjector<ExcelImportActivity> create(
      Provider<ExcelImportSnapshotProvider> snapshotProvider,
      Provider<ExcelImportTemplateWriter> templateWriterProvider,
      Provider<ExcelImportWorkbookParser> workbookParserProvider,
      Provider<ExcelImportExecutor> importExecutorProvider,
      Provider<MemberFeatureAccessGate> memberFeatureAccessGateProvider) {
    return new ExcelImportActivity_MembersInjector(snapshotProvider, templateWriterProvider, workbookParserProvider, importExecutorProvider, memberFeatureAccessGateProvider);
  }

  /**
   * Fields are set in declaration order. An exception from one get leaves the earlier fields
   * assigned and the later ones unchanged, and a null provider fails the same way at its turn.
   */
  @Override
  public void injectMembers(ExcelImportActivity instance) {
    injectSnapshotProvider(instance, snapshotProvider.get());
    injectTemplateWriter(instance, templateWriterProvider.get());
    injectWorkbookParser(instance, workbookParserProvider.get());
    injectImportExecutor(instance, importExecutorProvider.get());
    injectMemberFeatureAccessGate(instance, memberFeatureAccessGateProvider.get());
  }

  public static void injectSnapshotProvider(ExcelImportActivity instance,
      ExcelImportSnapshotProvider snapshotProvider) {
    instance.snapshotProvider = snapshotProvider;
  }

  public static void injectTemplateWriter(ExcelImportActivity instance,
      ExcelImportTemplateWriter templateWriter) {
    instance.templateWriter = templateWriter;
  }

  public static void injectWorkbookParser(ExcelImportActivity instance,
      ExcelImportWorkbookParser workbookParser) {
    instance.workbookParser = workbookParser;
  }

  public static void injectImportExecutor(ExcelImportActivity instance,
      ExcelImportExecutor importExecutor) {
    instance.importExecutor = importExecutor;
  }

  public static void injectMemberFeatureAccessGate(ExcelImportActivity instance,
      MemberFeatureAccessGate memberFeatureAccessGate) {
    instance.memberFeatureAccessGate = memberFeatureAccessGate;
  }
}
