/*
 * Creates BrandManagementViewModel objects from two providers, an OptionsRepository and a
 * BrandRepository. get() reads both providers and forwards the values to newInstance, which calls
 * the constructor. create only wraps the providers.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

import com.torlenor.wardrobe.data.repository.BrandRepository;
import com.torlenor.wardrobe.data.repository.OptionsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class BrandManagementViewModel_Factory implements Factory<BrandManagementViewModel> {
  private final Provider<OptionsRepository> optionsRepositoryProvider;

  // Supplies the BrandRepository that becomes the constructor's second argument.
  private final Provider<BrandRepository> repositoryProvider;

  public BrandManagementViewModel_Factory(Provider<OptionsRepository> optionsRepositoryProvider,
      Provider<BrandRepository> repositoryProvider) {
    this.optionsRepositoryProvider = optionsRepositoryProvider;
    this.repositoryProvider = repositoryProvider;
  }

  // The options repository is fetched before the brand repository, matching constructor order.
  // Each call returns a new view model.
  @Override
  public BrandManagementViewModel get() {
    return newInstance(optionsRepositoryProvider.get(), repositoryProvider.get());
  }

  public static BrandManagementViewModel_Factory create(
      Provider<OptionsRepository> optionsRepositoryProvider,
      Provider<BrandRepository> repositoryProvider) {
    return new BrandManagementViewModel_Factory(optionsRepositoryProvider, repositoryProvider);
  }

  public static BrandManagementViewModel newInstance(OptionsRepository optionsRepository,
      BrandRepository repository) {
    return new BrandManagementViewModel(optionsRepository, repository);
  }
}
