/*
 * Produces SizeTypeManagementViewModel instances from an options repository provider. get() asks
 * the provider for a repository and passes it to newInstance, which invokes the constructor.
 * create wraps a provider in a new factory.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

import com.torlenor.wardrobe.data.repository.OptionsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SizeTypeManagementViewModel_Factory implements Factory<SizeTypeManagementViewModel> {
  private final Provider<OptionsRepository> optionsRepositoryProvider;

  public SizeTypeManagementViewModel_Factory(
      Provider<OptionsRepository> optionsRepositoryProvider) {
    this.optionsRepositoryProvider = optionsRepositoryProvider;
  }

  @Override
  public SizeTypeManagementViewModel get() {
    // Constructs a fresh view model on each call, querying the provider every time.
    return newInstance(optionsRepositoryProvider.get());
  }

  public static SizeTypeManagementViewModel_Factory create(
      Provider<OptionsRepository> optionsRepositoryProvider) {
    return new SizeTypeManagementViewModel_Factory(optionsRepositoryProvider);
  }

  public static SizeTypeManagementViewModel newInstance(OptionsRepository optionsRepository) {
    return new SizeTypeManagementViewModel(optionsRepository);
  }
}
