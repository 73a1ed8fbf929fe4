/*
 * Creates ItemContainerViewModel for Dagger from eleven dependencies, each held behind its own
 * Provider. They span a context, DAOs, repositories, managers, preferences, a quota gate and a
 * draft store. get() draws a fresh value from every provider and passes them to newInstance(),
 * which calls the view model's constructor. create() only wraps the providers. Because the
 * providers are read at get() time and not when the factory is built, building this factory builds
 * no dependency.
 */
package com.torlenor.wardrobe.ui.itemcontainer;

import android.content.Context;

import com.torlenor.wardrobe.data.dao.ColorDao;
import com.torlenor.wardrobe.data.dao.ItemDao;
import com.torlenor.wardrobe.data.prefs.PreferenceManager;
import com.torlenor.wardrobe.data.repository.ItemRepository;
import com.torlenor.wardrobe.data.repository.WearLogRepository;
import com.torlenor.wardrobe.data.repository.membership.MembershipQuotaGate;
import com.torlenor.wardrobe.manager.RefreshEventManager;
import com.torlenor.wardrobe.manager.WardrobeManager;
import com.torlenor.wardrobe.utils.ItemCreationDraftStore;
import com.torlenor.wardrobe.utils.ItemDataConverter;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ItemContainerViewModel_Factory implements Factory<ItemContainerViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ItemDao> itemDaoProvider;

  private final Provider<ColorDao> colorDaoProvider;

  private final Provider<ItemDataConverter> itemDataConverterProvider;

  private final Provider<WardrobeManager> wardrobeManagerProvider;

  private final Provider<RefreshEventManager> refreshEventManagerProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<WearLogRepository> wearLogRepositoryProvider;

  private final Provider<ItemRepository> itemRepositoryProvider;

  private final Provider<MembershipQuotaGate> membershipQuotaGateProvider;

  private final Provider<ItemCreationDraftStore> itemCreationDraftStoreProvider;

  /**
   * All eleven parameter types differ, so a provider passed in the wrong position fails to compile
   * instead of injecting the wrong object.
   */
  public ItemContainerViewModel_Factory(Provider<Context> contextProvider,
      Provider<ItemDao> itemDaoProvider, Provider<ColorDao> colorDaoProvider,
      Provider<ItemDataConverter> itemDataConverterProvider,
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<RefreshEventManager> refreshEventManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<WearLogRepository> wearLogRepositoryProvider,
      Provider<ItemRepository> itemRepositoryProvider,
      Provider<MembershipQuotaGate> membershipQuotaGateProvider,
      Provider<ItemCreationDraftStore> itemCreationDraftStoreProvider) {
    this.contextProvider = contextProvider;
    this.itemDaoProvider = itemDaoProvider;
    this.colorDaoProvider = colorDaoProvider;
    this.itemDataConverterProvider = itemDataConverterProvider;
    this.wardrobeManagerProvider = wardrobeManagerProvider;
    this.refreshEventManagerProvider = refreshEventManagerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.wearLogRepositoryProvider = wearLogRepositoryProvider;
    this.itemRepositoryProvider = itemRepositoryProvider;
    this.membershipQuotaGateProvider = membershipQuotaGateProvider;
    this.itemCreationDraftStoreProvider = itemCreationDraftStoreProvider;
  }

  @Override
  public ItemContainerViewModel get() {
    // Each call queries all eleven providers from left to right and builds a new view model. If
    // any provider throws, the later providers are not queried and no view model is created.
    return newInstance(contextProvider.get(), itemDaoProvider.get(), colorDaoProvider.get(), itemDataConverterProvider.get(), wardrobeManagerProvider.get(), refreshEventManagerProvider.get(), preferenceManagerProvider.get(), wearLogRepositoryProvider.get(), itemRepositoryProvider.get(), membershipQuotaGateProvider.get(), itemCreationDraftStoreProvider.get());
  }

  /**
   * This static entry point only wraps the providers; no dependency is fetched until get() is
   * called.
   */
  public static ItemContainerViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ItemDao> itemDaoProvider, Provider<ColorDao> colorDaoProvider,
      Provider<ItemDataConverter> itemDataConverterProvider,
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<RefreshEventManager> refreshEventManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<WearLogRepository> wearLogRepositoryProvider,
      Provider<ItemRepository> itemRepositoryProvider,
      Provider<MembershipQuotaGate> membershipQuotaGateProvider,
      Provider<ItemCreationDraftStore> itemCreationDraftStoreProvider) {
    return new ItemContainerViewModel_Factory(contextProvider, itemDaoProvider, colorDaoProvider, itemDataConverterProvider, wardrobeManagerProvider, refreshEventManagerProvider, preferenceManagerProvider, wearLogRepositoryProvider, itemRepositoryProvider, membershipQuotaGateProvider, itemCreationDraftStoreProvider);
  }

  /**
   * Lets a caller that already holds all eleven dependencies build the view model directly,
   * without the providers. get() also goes through this method, so construction happens in one
   * place.
   */
  public static ItemContainerViewModel newInstance(Context context, ItemDao itemDao,
      ColorDao colorDao, ItemDataConverter itemDataConverter, WardrobeManager wardrobeManager,
      RefreshEventManager refreshEventManager, PreferenceManager preferenceManager,
      WearLogRepository wearLogRepository, ItemRepository itemRepository,
      MembershipQuotaGate membershipQuotaGate, ItemCreationDraftStore itemCreationDraftStore) {
    // Arguments go to the constructor in the same order as these parameters. A new constructor
    // parameter therefore has to be added here, in get(), in create() and in the constructor
    // together.
    return new ItemContainerViewModel(context, itemDao, colorDao, itemDataConverter, wardrobeManager, refreshEventManager, preferenceManager, wearLogRepository, itemRepository, membershipQuotaGate, itemCreationDraftStore);
  }
}
