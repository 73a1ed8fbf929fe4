/*
 * Implements a Dagger Factory that builds ItemSelectionViewModel from three providers, one each
 * for the item repository, the options repository and the wardrobe manager. create wraps the
 * providers in a factory. get asks each provider for an instance and passes them to newInstance,
 * which calls the view model constructor.
 */
package com.torlenor.wardrobe.ui.itemselection;

import com.torlenor.wardrobe.data.repository.ItemRepository;
import com.torlenor.wardrobe.data.repository.OptionsRepository;
import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ItemSelectionViewModel_Factory implements Factory<ItemSelectionViewModel> {
  private final Provider<ItemRepository> itemRepositoryProvider;

  private final Provider<OptionsRepository> optionsRepositoryProvider;

  private final Provider<WardrobeManager> wardrobeManagerProvider;

  public ItemSelectionViewModel_Factory(Provider<ItemRepository> itemRepositoryProvider,
      Provider<OptionsRepository> optionsRepositoryProvider,
      Provider<WardrobeManager> wardrobeManagerProvider) {
    this.itemRepositoryProvider = itemRepositoryProvider;
    this.optionsRepositoryProvider = optionsRepositoryProvider;
    this.wardrobeManagerProvider = wardrobeManagerProvider;
  }

  @Override
  public ItemSelectionViewModel get() {
    // Every call queries all three providers again and constructs a new view model. Whether the
    // repositories and manager are shared between view models depends on how each provider is
    // scoped.
    return newInstance(itemRepositoryProvider.get(), optionsRepositoryProvider.get(), wardrobeManagerProvider.get());
  }

  public static ItemSelectionViewModel_Factory create(
      Provider<ItemRepository> itemRepositoryProvider,
      Provider<OptionsRepository> optionsRepositoryProvider,
      Provider<WardrobeManager> wardrobeManagerProvider) {
    return new ItemSelectionViewModel_Factory(itemRepositoryProvider, optionsRepositoryProvider, wardrobeManagerProvider);
  }

  // Static, so code that already has the dependencies in hand can construct the view model without
  // going through providers.
  public static ItemSelectionViewModel newInstance(ItemRepository itemRepository,
      OptionsRepository optionsRepository, WardrobeManager wardrobeManager) {
    return new ItemSelectionViewModel(itemRepository, optionsRepository, wardrobeManager);
  }
}
