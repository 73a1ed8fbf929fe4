/*
 * Assigns the wardrobeManager field of a LocationStatisticsFragment. injectMembers requests a
 * WardrobeManager from the stored provider and hands it to the static injectWardrobeManager, which
 * carries out the assignment.
 */
package com.torlenor.wardrobe.ui.statistics;

import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LocationStatisticsFragment_MembersInjector implements MembersInjector<LocationStatisticsFragment> {
  private final Provider<WardrobeManager> wardrobeManagerProvider;

  public LocationStatisticsFragment_MembersInjector(
      Provider<WardrobeManager> wardrobeManagerProvider) {
    this.wardrobeManagerProvider = wardrobeManagerProvider;
  }

  public static MembersInjector<LocationStatisticsFragment> create(
      Provider<WardrobeManager> wardrobeManagerProvider) {
    return new LocationStatisticsFragment_MembersInjector(wardrobeManagerProvider);
  }

  @Override
  public void injectMembers(LocationStatisticsFragment instance) {
    // The provider is consulted per injection, so fragments get one shared manager only when the
    // provider keeps returning the same object.
    injectWardrobeManager(instance, wardrobeManagerProvider.get());
  }

  public static void injectWardrobeManager(LocationStatisticsFragment instance,
      WardrobeManager wardrobeManager) {
    // Because another class writes this field directly, the fragment's wardrobeManager must not be
    // declared private.
    instance.wardrobeManager = wardrobeManager;
  }
}
