/*
 * Sets the wardrobeManager field of a SizeStatisticsFragment from a Dagger Provider of
 * WardrobeManager. injectMembers takes one value per call and passes it to the static
 * injectWardrobeManager. That method assigns the field directly, so the field must be reachable
 * from this package.
 */
package com.torlenor.wardrobe.ui.statistics;

import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SizeStatisticsFragment_MembersInjector implements MembersInjector<SizeStatisticsFragment> {
  private final Provider<WardrobeManager> wardrobeManagerProvider;

  public SizeStatisticsFragment_MembersInjector(
      Provider<WardrobeManager> wardrobeManagerProvider) {
    this.wardrobeManagerProvider = wardrobeManagerProvider;
  }

  public static MembersInjector<SizeStatisticsFragment> create(
      Provider<WardrobeManager> wardrobeManagerProvider) {
    return new SizeStatisticsFragment_MembersInjector(wardrobeManagerProvider);
  }

  @Override
  public void injectMembers(SizeStatisticsFragment instance) {
    // The provider is asked on every injection, so its scope decides whether the manager is
    // shared.
    injectWardrobeManager(instance, wardrobeManagerProvider.get());
  }

  public static void injectWardrobeManager(SizeStatisticsFragment instance,
      WardrobeManager wardrobeManager) {
    instance.wardrobeManager = wardrobeManager;
  }
}
