/*
 * Sets the wardrobeManager field of a RatingStatisticsFragment from a Dagger Provider of
 * WardrobeManager. injectMembers takes one value per call and passes it to the static
 * injectWardrobeManager. That method assigns the field directly, so the field must be visible
 * within this package.
 */
package com.torlenor.wardrobe.ui.statistics;

import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RatingStatisticsFragment_MembersInjector implements MembersInjector<RatingStatisticsFragment> {
  private final Provider<WardrobeManager> wardrobeManagerProvider;

  public RatingStatisticsFragment_MembersInjector(
      Provider<WardrobeManager> wardrobeManagerProvider) {
    this.wardrobeManagerProvider = wardrobeManagerProvider;
  }

  public static MembersInjector<RatingStatisticsFragment> create(
      Provider<WardrobeManager> wardrobeManagerProvider) {
    return new RatingStatisticsFragment_MembersInjector(wardrobeManagerProvider);
  }

  @Override
  public void injectMembers(RatingStatisticsFragment instance) {
    // The provider is queried on every injection, and its scope decides whether the manager is
    // shared.
    injectWardrobeManager(instance, wardrobeManagerProvider.get());
  }

  public static void injectWardrobeManager(RatingStatisticsFragment instance,
      WardrobeManager wardrobeManager) {
    instance.wardrobeManager = wardrobeManager;
  }
}
