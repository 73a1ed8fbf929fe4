/*
 * Produces OccasionManagementViewModel instances from one options repository provider. get() asks
 * the provider for a repository and passes it to newInstance, which calls the constructor. create
 * wraps a provider in a new factory.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

import com.torlenor.wardrobe.data.repository.OptionsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OccasionManagementViewModel_Factory implements Factory<OccasionManagementViewModel> {
  private final Provider<OptionsRepository> optionsRepositoryProvider;

  public OccasionManagementViewModel_Factory(
      Provider<OptionsRepository> optionsRepositoryProvider) {
    this.optionsRepositoryProvider = optionsRepositoryProvider;
  }

  @Override
  public OccasionManagementViewModel get() {
    // Every call constructs a fresh view model with whatever the provider returns at that moment.
    return newInstance(optionsRepositoryProvider.get());
  }

  public static OccasionManagementViewModel_Factory create(
      Provider<OptionsRepository> optionsRepositoryProvider) {
    return new OccasionManagementViewModel_Factory(optionsRepositoryProvider);
  }

  /**
   * Builds the view model from a ready repository, without a provider.
   */
  public static OccasionManagementViewModel newInstance(OptionsRepository optionsRepository) {
    return new OccasionManagementViewModel(optionsRepository);
  }
}
