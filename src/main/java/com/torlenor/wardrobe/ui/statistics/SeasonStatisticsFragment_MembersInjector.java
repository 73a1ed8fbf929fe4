/*
 * Sets the wardrobeManager field of a SeasonStatisticsFragment from a Dagger Provider of
 * WardrobeManager. injectMembers fetches one value per call and hands it to the static
 * injectWardrobeManager. That method writes the field directly, so the field cannot be private.
 */
package com.torlenor.wardrobe.ui.statistics;

import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SeasonStatisticsFragment_MembersInjector implements MembersInjector<SeasonStatisticsFragment> {
  private final Provider<WardrobeManager> wardrobeManagerProvider;

  public SeasonStatisticsFragment_MembersInjector(
      Provider<WardrobeManager> wardrobeManagerProvider) {
    this.wardrobeManagerProvider = wardrobeManagerProvider;
  }

  public static MembersInjector<SeasonStatisticsFragment> create(
      Provider<WardrobeManager> wardrobeManagerProvider) {
    return new SeasonStatisticsFragment_MembersInjector(wardrobeManagerProvider);
  }

  @Override
  public void injectMembers(SeasonStatisticsFragment instance) {
    // A new get() runs each time, and whether the same manager comes back depends on the provider.
    injectWardrobeManager(instance, wardrobeManagerProvider.get());
  }

  public static void injectWardrobeManager(SeasonStatisticsFragment instance,
      WardrobeManager wardrobeManager) {
    instance.wardrobeManager = wardrobeManager;
  }
}
