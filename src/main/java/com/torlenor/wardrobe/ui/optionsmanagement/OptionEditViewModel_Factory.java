/*
 * Produces OptionEditViewModel instances from an options repository provider. get() fetches a
 * repository and passes it to newInstance, which calls the constructor. create wraps a provider in
 * a new factory.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

import com.torlenor.wardrobe.data.repository.OptionsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OptionEditViewModel_Factory implements Factory<OptionEditViewModel> {
  private final Provider<OptionsRepository> optionsRepositoryProvider;

  public OptionEditViewModel_Factory(Provider<OptionsRepository> optionsRepositoryProvider) {
    this.optionsRepositoryProvider = optionsRepositoryProvider;
  }

  @Override
  public OptionEditViewModel get() {
    // Builds a new view model on every call and queries the provider each time.
    return newInstance(optionsRepositoryProvider.get());
  }

  public static OptionEditViewModel_Factory create(
      Provider<OptionsRepository> optionsRepositoryProvider) {
    return new OptionEditViewModel_Factory(optionsRepositoryProvider);
  }

  public static OptionEditViewModel newInstance(OptionsRepository optionsRepository) {
    return new OptionEditViewModel(optionsRepository);
  }
}
