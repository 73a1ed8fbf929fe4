/*
 * Fills five dependency fields of an ItemImageManagerFragment from Dagger Provider objects. The
 * constructor and create only store the providers. injectMembers then pulls one value from each
 * provider and writes it through the matching static inject method. Those static setters can also
 * be called alone with a ready value to set a single field without any provider. The fields are
 * assigned directly from this class, so they must stay visible to this package.
 */
package com.torlenor.wardrobe.ui.itemimagemanager;

import com.torlenor.wardrobe.data.dao.ColorDao;
import com.torlenor.wardrobe.data.dao.ItemDao;
import com.torlenor.wardrobe.data.prefs.PreferenceManager;
import com.torlenor.wardrobe.manager.RefreshEventManager;
import com.torlenor.wardrobe.utils.ItemCreationDraftStore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ItemImageManagerFragment_MembersInjector implements MembersInjector<ItemImageManagerFragment> {
  /**
   * Providers are not checked for null here. A null one fails with a NullPointerException only
   * when injectMembers calls get on it.
   */
  private final Provider<ItemDao> itemDaoProvider;

  private final Provider<ColorDao> colorDaoProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<RefreshEventManager> refreshEventManagerProvider;

  private final Provider<ItemCreationDraftStore> itemCreationDraftStoreProvider;

  public ItemImageManagerFragment_MembersInjector(Provider<ItemDao> itemDaoProvider,
      Provider<ColorDao> colorDaoProvider, Provider<PreferenceManager> preferenceManagerProvider,
      Provider<RefreshEventManager> refreshEventManagerProvider,
      Provider<ItemCreationDraftStore> itemCreationDraftStoreProvider) {
    this.itemDaoProvider = itemDaoProvider;
    this.colorDaoProvider = colorDaoProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.refreshEventManagerProvider = refreshEventManagerProvider;
    this.itemCreationDraftStoreProvider = itemCreationDraftStoreProvider;
  }

  public static MembersInjector<ItemImageManagerFragment> create(
      Provider<ItemDao> itemDaoProvider, Provider<ColorDao> colorDaoProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<RefreshEventManager> refreshEventManagerProvider,
      Provider<ItemCreationDraftStore> itemCreationDraftStoreProvider) {
    return new ItemImageManagerFragment_MembersInjector(itemDaoProvider, colorDaoProvider, preferenceManagerProvider, refreshEventManagerProvider, itemCreationDraftStoreProvider);
  }

  /**
   * Fields are set in a fixed order, so a throwing get leaves the earlier fields assigned and the
   * later ones untouched. For example, a failing colorDaoProvider leaves itemDao set and the other
   * four fields unchanged.
   */
  @Override
  public void injectMembers(ItemImageManagerFragment instance) {
    // get is called again on every injection, so whether two fragments share one ItemDao depends
    // on how the Provider passed in is bound.
    injectItemDao(instance, itemDaoProvider.get());
    injectColorDao(instance, colorDaoProvider.get());
    injectPreferenceManager(instance, preferenceManagerProvider.get());
    injectRefreshEventManager(instance, refreshEventManagerProvider.get());
    injectItemCreationDraftStore(instance, itemCreationDraftStoreProvider.get());
  }

  public static void injectItemDao(ItemImageManagerFragment instance, ItemDao itemDao) {
    instance.itemDao = itemDao;
  }

  public static void injectColorDao(ItemImageManagerFragment instance, ColorDao colorDao) {
    instance.colorDao = colorDao;
  }

  public static void injectPreferenceManager(ItemImageManagerFragment instance,
      PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }

  public static void injectRefreshEventManager(ItemImageManagerFragment instance,
      RefreshEventManager refreshEventManager) {
    instance.refreshEventManager = refreshEventManager;
  }

  public static void injectItemCreationDraftStore(ItemImageManagerFragment instance,
      ItemCreationDraftStore itemCreationDraftStore) {
    instance.itemCreationDraftStore = itemCreationDraftStore;
  }
}
