/*
 * Builds RecycleBinViewModel instances for Dagger from an ItemRepository, a WardrobeManager and a
 * RefreshEventManager, each taken from its own provider. The constructor and create only store the
 * providers. get asks all three for values and passes them to newInstance, which calls the view
 * model constructor. A caller that already holds the three dependencies can call newInstance
 * directly and skip the providers.
 */
package com.torlenor.wardrobe.ui.recyclebin;

import com.torlenor.wardrobe.data.repository.ItemRepository;
import com.torlenor.wardrobe.manager.RefreshEventManager;
import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class RecycleBinViewModel_Factory implements Factory<RecycleBinViewModel> {
  private final Provider<ItemRepository> itemRepositoryProvider;

  private final Provider<WardrobeManager> wardrobeManagerProvider;

  private final Provider<RefreshEventManager> refreshEventManagerProvider;

  public RecycleBinViewModel_Factory(Provider<ItemRepository> itemRepositoryProvider,
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<RefreshEventManager> refreshEventManagerProvider) {
    this.itemRepositoryProvider = itemRepositoryProvider;
    this.wardrobeManagerProvider = wardrobeManagerProvider;
    this.refreshEventManagerProvider = refreshEventManagerProvider;
  }

  @Override
  public RecycleBinViewModel get() {
    // Each call asks every provider again. Whether two view models share a dependency therefore
    // depends on how that provider is scoped, not on this factory.
    return newInstance(itemRepositoryProvider.get(), wardrobeManagerProvider.get(), refreshEventManagerProvider.get());
  }

  public static RecycleBinViewModel_Factory create(
      Provider<ItemRepository> itemRepositoryProvider,
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<RefreshEventManager> refreshEventManagerProvider) {
    return new RecycleBinViewModel_Factory(itemRepositoryProvider, wardrobeManagerProvider, refreshEventManagerProvider);
  }

  public static RecycleBinViewModel newInstance(ItemRepository itemRepository,
      WardrobeManager wardrobeManager, RefreshEventManager refreshEventManager) {
    return new RecycleBinViewModel(itemRepository, wardrobeManager, refreshEventManager);
  }
}
