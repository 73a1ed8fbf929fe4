/*
 * Builds BatchItemEditViewModel instances from four Providers: an item repository, an attribute
 * config manager, a wardrobe manager and a refresh event manager. The constructor and create only
 * store the Providers, and nothing is resolved at that point. get() calls each Provider and hands
 * the four results to newInstance, which calls the view model's constructor. Each get() therefore
 * yields a new view model.
 */
package com.torlenor.wardrobe.ui.batchedit;

import com.torlenor.wardrobe.data.repository.ItemRepository;
import com.torlenor.wardrobe.manager.RefreshEventManager;
import com.torlenor.wardrobe.manager.WardrobeManager;
import com.torlenor.wardrobe.ui.itemdetail.config.ItemDetailAttributeConfigManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BatchItemEditViewModel_Factory implements Factory<BatchItemEditViewModel> {
  private final Provider<ItemRepository> itemRepositoryProvider;

  private final Provider<ItemDetailAttributeConfigManager> configManagerProvider;

  private final Provider<WardrobeManager> wardrobeManagerProvider;

  private final Provider<RefreshEventManager> refreshEventManagerProvider;

  public BatchItemEditViewModel_Factory(Provider<ItemRepository> itemRepositoryProvider,
      Provider<ItemDetailAttributeConfigManager> configManagerProvider,
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<RefreshEventManager> refreshEventManagerProvider) {
    this.itemRepositoryProvider = itemRepositoryProvider;
    this.configManagerProvider = configManagerProvider;
    this.wardrobeManagerProvider = wardrobeManagerProvider;
    this.refreshEventManagerProvider = refreshEventManagerProvider;
  }

  @Override
  public BatchItemEditViewModel get() {
    // Providers are read in constructor-argument order, and every call to get() reads all four
    // again.
    return newInstance(itemRepositoryProvider.get(), configManagerProvider.get(), wardrobeManagerProvider.get(), refreshEventManagerProvider.get());
  }

  /**
   * Same as the constructor: returns a factory holding the given Providers without calling any of
   * them.
   */
  public static BatchItemEditViewModel_Factory create(
      Provider<ItemRepository> itemRepositoryProvider,
      Provider<ItemDetailAttributeConfigManager> configManagerProvider,
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<RefreshEventManager> refreshEventManagerProvider) {
    return new BatchItemEditViewModel_Factory(itemRepositoryProvider, configManagerProvider, wardrobeManagerProvider, refreshEventManagerProvider);
  }

  /**
   * Lets a caller that already holds the four dependencies build a view model without any
   * Providers; get() delegates here.
   */
  public static BatchItemEditViewModel newInstance(ItemRepository itemRepository,
      ItemDetailAttributeConfigManager configManager, WardrobeManager wardrobeManager,
      RefreshEventManager refreshEventManager) {
    return new BatchItemEditViewModel(itemRepository, configManager, wardrobeManager, refreshEventManager);
  }
}
