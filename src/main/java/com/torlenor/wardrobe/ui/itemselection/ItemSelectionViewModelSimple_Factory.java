/*
 * Builds ItemSelectionViewModelSimple instances for Dagger from six Providers: four repositories,
 * a WardrobeManager and a PreferenceManager. The constructor or create only stores the providers.
 * Each get call takes one value from every provider and forwards the values to newInstance, which
 * calls the view-model constructor. No Context or SavedStateHandle is involved, and nothing is
 * cached, so each get returns a new view model.
 */
package com.torlenor.wardrobe.ui.itemselection;

import com.torlenor.wardrobe.data.prefs.PreferenceManager;
import com.torlenor.wardrobe.data.repository.ItemRepository;
import com.torlenor.wardrobe.data.repository.LocationRepository;
import com.torlenor.wardrobe.data.repository.MetadataRepository;
import com.torlenor.wardrobe.data.repository.OptionsRepository;
import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ItemSelectionViewModelSimple_Factory implements Factory<ItemSelectionViewModelSimple> {
  /**
   * Each field holds a Provider rather than a value, so dependencies are fetched at each get call
   * and not when the factory is built.
   */
  private final Provider<ItemRepository> itemRepositoryProvider;

  private final Provider<OptionsRepository> optionsRepositoryProvider;

  private final Provider<LocationRepository> locationRepositoryProvider;

  private final Provider<MetadataRepository> metadataRepositoryProvider;

  private final Provider<WardrobeManager> wardrobeManagerProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  public ItemSelectionViewModelSimple_Factory(Provider<ItemRepository> itemRepositoryProvider,
      Provider<OptionsRepository> optionsRepositoryProvider,
      Provider<LocationRepository> locationRepositoryProvider,
      Provider<MetadataRepository> metadataRepositoryProvider,
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    this.itemRepositoryProvider = itemRepositoryProvider;
    this.optionsRepositoryProvider = optionsRepositoryProvider;
    this.locationRepositoryProvider = locationRepositoryProvider;
    this.metadataRepositoryProvider = metadataRepositoryProvider;
    this.wardrobeManagerProvider = wardrobeManagerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  @Override
  public ItemSelectionViewModelSimple get() {
    // Resolves the six providers left to right before constructing anything. If any provider
    // throws, no view model is created.
    return newInstance(itemRepositoryProvider.get(), optionsRepositoryProvider.get(), locationRepositoryProvider.get(), metadataRepositoryProvider.get(), wardrobeManagerProvider.get(), preferenceManagerProvider.get());
  }

  /**
   * Same as calling the constructor. It returns a new factory on each call rather than a shared
   * one.
   */
  public static ItemSelectionViewModelSimple_Factory create(
      Provider<ItemRepository> itemRepositoryProvider,
      Provider<OptionsRepository> optionsRepositoryProvider,
      Provider<LocationRepository> locationRepositoryProvider,
      Provider<MetadataRepository> metadataRepositoryProvider,
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    return new ItemSelectionViewModelSimple_Factory(itemRepositoryProvider, optionsRepositoryProvider, locationRepositoryProvider, metadataRepositoryProvider, wardrobeManagerProvider, preferenceManagerProvider);
  }

  /**
   * Constructs the view model directly from dependencies the caller already holds. get delegates
   * here, so the constructor call lives in one place.
   */
  public static ItemSelectionViewModelSimple newInstance(ItemRepository itemRepository,
      OptionsRepository optionsRepository, LocationRepository locationRepository,
      MetadataRepository metadataRepository, WardrobeManager wardrobeManager,
      PreferenceManager preferenceManager) {
    return new ItemSelectionViewModelSimple(itemRepository, optionsRepository, locationRepository, metadataRepository, wardrobeManager, preferenceManager);
  }
}
