/*
 * Builds a TagManagementViewModel whose single dependency, an OptionsRepository, is fetched from a
 * Provider each time get() is called, so each call yields a new view model. create() wraps the
 * provider in a factory and newInstance() performs the construction, usable directly when the
 * repository is already at hand.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

import com.torlenor.wardrobe.data.repository.OptionsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TagManagementViewModel_Factory implements Factory<TagManagementViewModel> {
  private final Provider<OptionsRepository> optionsRepositoryProvider;

  public TagManagementViewModel_Factory(Provider<OptionsRepository> optionsRepositoryProvider) {
    this.optionsRepositoryProvider = optionsRepositoryProvider;
  }

  @Override
  public TagManagementViewModel get() {
    return newInstance(optionsRepositoryProvider.get());
  }

  public static TagManagementViewModel_Factory create(
      Provider<OptionsRepository> optionsRepositoryProvider) {
    return new TagManagementViewModel_Factory(optionsRepositoryProvider);
  }

  public static TagManagementViewModel newInstance(OptionsRepository optionsRepository) {
    return new TagManagementViewModel(optionsRepository);
  }
}
