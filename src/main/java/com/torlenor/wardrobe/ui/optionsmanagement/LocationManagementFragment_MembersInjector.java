/*
 * Fills a LocationManagementFragment's dependency fields from two providers. Each injectMembers
 * call fetches one WardrobeManager and one LocationRepository. The WardrobeManager goes in through
 * the base-class injector, and the LocationRepository through this class's own static setter. The
 * static create and injectLocationRepository methods let callers build the injector, or set one
 * field from a ready value, without holding providers.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

import com.torlenor.wardrobe.data.repository.LocationRepository;
import com.torlenor.wardrobe.manager.WardrobeManager;
import com.torlenor.wardrobe.ui.optionsmanagement.base.BaseManagementFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LocationManagementFragment_MembersInjector implements MembersInjector<LocationManagementFragment> {
  private final Provider<WardrobeManager> wardrobeManagerProvider;

  private final Provider<LocationRepository> locationRepositoryProvider;

  public LocationManagementFragment_MembersInjector(
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<LocationRepository> locationRepositoryProvider) {
    this.wardrobeManagerProvider = wardrobeManagerProvider;
    this.locationRepositoryProvider = locationRepositoryProvider;
  }

  public static MembersInjector<LocationManagementFragment> create(
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<LocationRepository> locationRepositoryProvider) {
    return new LocationManagementFragment_MembersInjector(wardrobeManagerProvider, locationRepositoryProvider);
  }

  @Override
  public void injectMembers(LocationManagementFragment instance) {
    // The inherited field is set before the subclass field, and each provider is asked exactly
    // once per injection.
    BaseManagementFragment_MembersInjector.injectWardrobeManager(instance, wardrobeManagerProvider.get());
    injectLocationRepository(instance, locationRepositoryProvider.get());
  }

  public static void injectLocationRepository(LocationManagementFragment instance,
      LocationRepository locationRepository) {
    // A plain field write from the same package, so the field cannot be private; no null check is
    // made.
    instance.locationRepository = locationRepository;
  }
}
