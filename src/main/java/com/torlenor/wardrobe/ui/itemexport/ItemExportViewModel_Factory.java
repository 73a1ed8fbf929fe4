/*
 * Builds ItemExportViewModel instances from a WardrobeDao, a PreferenceManager and an
 * ItemExcelExporter. The exporter comes from its own provider; when that provider is an
 * ItemExcelExporter_Factory, each view model gets an exporter built from nine further
 * dependencies.
 */
package com.torlenor.wardrobe.ui.itemexport;

import com.torlenor.wardrobe.data.dao.WardrobeDao;
import com.torlenor.wardrobe.data.prefs.PreferenceManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ItemExportViewModel_Factory implements Factory<ItemExportViewModel> {
  private final Provider<WardrobeDao> wardrobeDaoProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<ItemExcelExporter> itemExcelExporterProvider;

  public ItemExportViewModel_Factory(Provider<WardrobeDao> wardrobeDaoProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<ItemExcelExporter> itemExcelExporterProvider) {
    this.wardrobeDaoProvider = wardrobeDaoProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.itemExcelExporterProvider = itemExcelExporterProvider;
  }

  @Override
  public ItemExportViewModel get() {
    // Each get call resolves all three providers, in the order DAO, preferences, exporter, and
    // builds a new view model.
    return newInstance(wardrobeDaoProvider.get(), preferenceManagerProvider.get(), itemExcelExporterProvider.get());
  }

  public static ItemExportViewModel_Factory create(Provider<WardrobeDao> wardrobeDaoProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<ItemExcelExporter> itemExcelExporterProvider) {
    return new ItemExportViewModel_Factory(wardrobeDaoProvider, preferenceManagerProvider, itemExcelExporterProvider);
  }

  public static ItemExportViewModel newInstance(WardrobeDao wardrobeDao,
      PreferenceManager preferenceManager, ItemExcelExporter itemExcelExporter) {
    // Arguments are passed by position to the view model constructor, so this parameter order must
    // match it.
    return new ItemExportViewModel(wardrobeDao, preferenceManager, itemExcelExporter);
  }
}
