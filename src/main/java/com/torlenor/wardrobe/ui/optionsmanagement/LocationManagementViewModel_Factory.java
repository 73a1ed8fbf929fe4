/*
 * Builds LocationManagementViewModel instances from an options repository and a location
 * repository. get() pulls one value from each provider and hands both to newInstance, which calls
 * the constructor. create wraps a pair of providers in a new factory.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

import com.torlenor.wardrobe.data.repository.LocationRepository;
import com.torlenor.wardrobe.data.repository.OptionsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocationManagementViewModel_Factory implements Factory<LocationManagementViewModel> {
  private final Provider<OptionsRepository> optionsRepositoryProvider;

  private final Provider<LocationRepository> locationRepositoryProvider;

  public LocationManagementViewModel_Factory(Provider<OptionsRepository> optionsRepositoryProvider,
      Provider<LocationRepository> locationRepositoryProvider) {
    this.optionsRepositoryProvider = optionsRepositoryProvider;
    this.locationRepositoryProvider = locationRepositoryProvider;
  }

  @Override
  public LocationManagementViewModel get() {
    // Java evaluates arguments left to right, so the options repository is fetched before the
    // location repository; every call builds a new view model.
    return newInstance(optionsRepositoryProvider.get(), locationRepositoryProvider.get());
  }

  public static LocationManagementViewModel_Factory create(
      Provider<OptionsRepository> optionsRepositoryProvider,
      Provider<LocationRepository> locationRepositoryProvider) {
    return new LocationManagementViewModel_Factory(optionsRepositoryProvider, locationRepositoryProvider);
  }

  /**
   * Constructs the view model from ready values, with no providers involved.
   */
  public static LocationManagementViewModel newInstance(OptionsRepository optionsRepository,
      LocationRepository locationRepository) {
    return new LocationManagementViewModel(optionsRepository, locationRepository);
  }
}
