/*
 * Builds a TagTypeManagementViewModel from an OptionsRepository and a WardrobeManager, each pulled
 * from its own Provider when get() runs. create() stores both providers, get() asks each once per
 * call and passes the results to newInstance(), which is the only place the constructor is invoked
 * and can be called directly with ready values.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

import com.torlenor.wardrobe.data.repository.OptionsRepository;
import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TagTypeManagementViewModel_Factory implements Factory<TagTypeManagementViewModel> {
  private final Provider<OptionsRepository> optionsRepositoryProvider;

  private final Provider<WardrobeManager> wardrobeManagerProvider;

  public TagTypeManagementViewModel_Factory(Provider<OptionsRepository> optionsRepositoryProvider,
      Provider<WardrobeManager> wardrobeManagerProvider) {
    this.optionsRepositoryProvider = optionsRepositoryProvider;
    this.wardrobeManagerProvider = wardrobeManagerProvider;
  }

  /**
   * Yields a new view model on every call; the OptionsRepository provider is read first, so if it
   * throws, the WardrobeManager provider is never queried.
   */
  @Override
  public TagTypeManagementViewModel get() {
    return newInstance(optionsRepositoryProvider.get(), wardrobeManagerProvider.get());
  }

  public static TagTypeManagementViewModel_Factory create(
      Provider<OptionsRepository> optionsRepositoryProvider,
      Provider<WardrobeManager> wardrobeManagerProvider) {
    return new TagTypeManagementViewModel_Factory(optionsRepositoryProvider, wardrobeManagerProvider);
  }

  public static TagTypeManagementViewModel newInstance(OptionsRepository optionsRepository,
      WardrobeManager wardrobeManager) {
    return new TagTypeManagementViewModel(optionsRepository, wardrobeManager);
  }
}
