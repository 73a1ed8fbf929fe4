/*
 * Produces SizeManagementViewModel instances from an options repository provider. get() asks the
 * provider for a repository and hands it to newInstance, which calls the constructor. create wraps
 * a provider in a new factory.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

import com.torlenor.wardrobe.data.repository.OptionsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SizeManagementViewModel_Factory implements Factory<SizeManagementViewModel> {
  private final Provider<OptionsRepository> optionsRepositoryProvider;

  public SizeManagementViewModel_Factory(Provider<OptionsRepository> optionsRepositoryProvider) {
    this.optionsRepositoryProvider = optionsRepositoryProvider;
  }

  @Override
  public SizeManagementViewModel get() {
    // Every call yields a new view model built from the provider's current value.
    return newInstance(optionsRepositoryProvider.get());
  }

  public static SizeManagementViewModel_Factory create(
      Provider<OptionsRepository> optionsRepositoryProvider) {
    return new SizeManagementViewModel_Factory(optionsRepositoryProvider);
  }

  public static SizeManagementViewModel newInstance(OptionsRepository optionsRepository) {
    return new SizeManagementViewModel(optionsRepository);
  }
}
