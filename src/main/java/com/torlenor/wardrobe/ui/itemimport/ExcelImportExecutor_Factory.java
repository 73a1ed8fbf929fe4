/*
 * Builds an ExcelImportExecutor from six dependencies held as Dagger Provider objects. The
 * constructor and create only keep the providers. get resolves each of them and passes the values
 * to newInstance, which calls the executor's constructor. Because newInstance uses new, every get
 * call yields a separate executor, while the dependencies are shared or not according to their own
 * bindings.
 */
package com.torlenor.wardrobe.ui.itemimport;

import android.content.Context;

import com.torlenor.wardrobe.data.dao.ColorDao;
import com.torlenor.wardrobe.data.dao.ItemDao;
import com.torlenor.wardrobe.data.database.WardrobeDatabase;
import com.torlenor.wardrobe.data.prefs.PreferenceManager;
import com.torlenor.wardrobe.manager.RefreshEventManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExcelImportExecutor_Factory implements Factory<ExcelImportExecutor> {
  /**
   * None of the providers is checked for null, so a null one throws only when get runs.
   */
  private final Provider<Context> contextProvider;

  private final Provider<WardrobeDatabase> databaseProvider;

  private final Provider<ItemDao> itemDaoProvider;

  private final Provider<ColorDao> colorDaoProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<RefreshEventManager> refreshEventManagerProvider;

  public ExcelImportExecutor_Factory(Provider<Context> contextProvider,
      Provider<WardrobeDatabase> databaseProvider, Provider<ItemDao> itemDaoProvider,
      Provider<ColorDao> colorDaoProvider, Provider<PreferenceManager> preferenceManagerProvider,
      Provider<RefreshEventManager> refreshEventManagerProvider) {
    this.contextProvider = contextProvider;
    this.databaseProvider = databaseProvider;
    this.itemDaoProvider = itemDaoProvider;
    this.colorDaoProvider = colorDaoProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.refreshEventManagerProvider = refreshEventManagerProvider;
  }

  /**
   * Arguments are positional and follow the executor constructor's order: context, database, item
   * and color DAOs, preferences, then refresh events.
   */
  @Override
  public ExcelImportExecutor get() {
    return newInstance(contextProvider.get(), databaseProvider.get(), itemDaoProvider.get(), colorDaoProvider.get(), preferenceManagerProvider.get(), refreshEventManagerProvider.get());
  }

  public static ExcelImportExecutor_Factory create(Provider<Context> contextProvider,
      Provider<WardrobeDatabase> databaseProvider, Provider<ItemDao> itemDaoProvider,
      Provider<ColorDao> colorDaoProvider, Provider<PreferenceManager> preferenceManagerProvider,
      Provider<RefreshEventManager> refreshEventManagerProvider) {
    return new ExcelImportExecutor_Factory(contextProvider, databaseProvider, itemDaoProvider, colorDaoProvider, preferenceManagerProvider, refreshEventManagerProvider);
  }

  /**
   * Can be called directly with ready objects, bypassing the providers, for example to build an
   * executor by hand with substitute DAOs.
   */
  public static ExcelImportExecutor newInstance(Context context, WardrobeDatabase database,
      ItemDao itemDao, ColorDao colorDao, PreferenceManager preferenceManager,
      RefreshEventManager refreshEventManager) {
    return new ExcelImportExecutor(context, database, itemDao, colorDao, preferenceManager, refreshEventManager);
  }
}
