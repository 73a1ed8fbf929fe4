/*
 * Produces SizeStatisticsViewModel instances from an options repository provider. get() fetches a
 * repository and hands it to newInstance, which calls the constructor. create wraps a provider in
 * a new factory.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

import com.torlenor.wardrobe.data.repository.OptionsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SizeStatisticsViewModel_Factory implements Factory<SizeStatisticsViewModel> {
  private final Provider<OptionsRepository> optionsRepositoryProvider;

  public SizeStatisticsViewModel_Factory(Provider<OptionsRepository> optionsRepositoryProvider) {
    this.optionsRepositoryProvider = optionsRepositoryProvider;
  }

  @Override
  public SizeStatisticsViewModel get() {
    // A new view model is built on every call from whatever the provider returns.
    return newInstance(optionsRepositoryProvider.get());
  }

  public static SizeStatisticsViewModel_Factory create(
      Provider<OptionsRepository> optionsRepositoryProvider) {
    return new SizeStatisticsViewModel_Factory(optionsRepositoryProvider);
  }

  public static SizeStatisticsViewModel newInstance(OptionsRepository optionsRepository) {
    return new SizeStatisticsViewModel(optionsRepository);
  }
}
