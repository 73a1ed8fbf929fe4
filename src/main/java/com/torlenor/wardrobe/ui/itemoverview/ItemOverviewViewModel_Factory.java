/*
 * Builds ItemOverviewViewModel instances for Dagger from nine Providers: a Context, five
 * repositories, a WardrobeManager, a PreferenceManager and a SavedStateHandle. The constructor or
 * the static create method only stores the providers. Each get call takes one value from every
 * provider and passes the values, in a fixed order, to newInstance, which calls the view-model
 * constructor. Nothing is cached here, so each get returns a new view model.
 */
package com.torlenor.wardrobe.ui.itemoverview;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import com.torlenor.wardrobe.data.prefs.PreferenceManager;
import com.torlenor.wardrobe.data.repository.FilterRepository;
import com.torlenor.wardrobe.data.repository.ItemRepository;
import com.torlenor.wardrobe.data.repository.LocationRepository;
import com.torlenor.wardrobe.data.repository.MetadataRepository;
import com.torlenor.wardrobe.data.repository.OptionsRepository;
import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ItemOverviewViewModel_Factory implements Factory<ItemOverviewViewModel> {
  /**
   * Each field holds a Provider rather than a value, so dependencies are fetched at each get call
   * and not when the factory is built.
   */
  private final Provider<Context> contextProvider;

  private final Provider<ItemRepository> itemRepositoryProvider;

  private final Provider<FilterRepository> filterRepositoryProvider;

  private final Provider<MetadataRepository> metadataRepositoryProvider;

  private final Provider<OptionsRepository> optionsRepositoryProvider;

  private final Provider<LocationRepository> locationRepositoryProvider;

  private final Provider<WardrobeManager> wardrobeManagerProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  /**
   * This only stores the providers and resolves none of them, so building the factory creates no
   * dependency.
   */
  public ItemOverviewViewModel_Factory(Provider<Context> contextProvider,
      Provider<ItemRepository> itemRepositoryProvider,
      Provider<FilterRepository> filterRepositoryProvider,
      Provider<MetadataRepository> metadataRepositoryProvider,
      Provider<OptionsRepository> optionsRepositoryProvider,
      Provider<LocationRepository> locationRepositoryProvider,
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.contextProvider = contextProvider;
    this.itemRepositoryProvider = itemRepositoryProvider;
    this.filterRepositoryProvider = filterRepositoryProvider;
    this.metadataRepositoryProvider = metadataRepositoryProvider;
    this.optionsRepositoryProvider = optionsRepositoryProvider;
    this.locationRepositoryProvider = locationRepositoryProvider;
    this.wardrobeManagerProvider = wardrobeManagerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ItemOverviewViewModel get() {
    // Resolves the nine providers left to right before constructing anything. If any provider
    // throws, no view model is created. The nine parameter types are all distinct, so passing the
    // arguments in the wrong order fails to compile.
    return newInstance(contextProvider.get(), itemRepositoryProvider.get(), filterRepositoryProvider.get(), metadataRepositoryProvider.get(), optionsRepositoryProvider.get(), locationRepositoryProvider.get(), wardrobeManagerProvider.get(), preferenceManagerProvider.get(), savedStateHandleProvider.get());
  }

  /**
   * Same as calling the constructor. It returns a new factory on each call rather than a shared
   * one.
   */
  public static ItemOverviewViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ItemRepository> itemRepositoryProvider,
      Provider<FilterRepository> filterRepositoryProvider,
      Provider<MetadataRepository> metadataRepositoryProvider,
      Provider<OptionsRepository> optionsRepositoryProvider,
      Provider<LocationRepository> locationRepositoryProvider,
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new ItemOverviewViewModel_Factory(contextProvider, itemRepositoryProvider, filterRepositoryProvider, metadataRepositoryProvider, optionsRepositoryProvider, locationRepositoryProvider, wardrobeManagerProvider, preferenceManagerProvider, savedStateHandleProvider);
  }

  /**
   * Constructs the view model directly from dependencies the caller already holds. get delegates
   * here, so the constructor call lives in one place.
   */
  public static ItemOverviewViewModel newInstance(Context context, ItemRepository itemRepository,
      FilterRepository filterRepository, MetadataRepository metadataRepository,
      OptionsRepository optionsRepository, LocationRepository locationRepository,
      WardrobeManager wardrobeManager, PreferenceManager preferenceManager,
      SavedStateHandle savedStateHandle) {
    return new ItemOverviewViewModel(context, itemRepository, filterRepository, metadataRepository, optionsRepository, locationRepository, wardrobeManager, preferenceManager, savedStateHandle);
  }
}
