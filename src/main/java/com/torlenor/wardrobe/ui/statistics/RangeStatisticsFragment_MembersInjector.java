/*
 * Sets the wardrobeManager field of a RangeStatisticsFragment from a Dagger Provider of
 * WardrobeManager. injectMembers takes one value from the provider per call and hands it to the
 * static injectWardrobeManager. That method writes the field directly, so the field cannot be
 * private.
 */
package com.torlenor.wardrobe.ui.statistics;

import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RangeStatisticsFragment_MembersInjector implements MembersInjector<RangeStatisticsFragment> {
  private final Provider<WardrobeManager> wardrobeManagerProvider;

  public RangeStatisticsFragment_MembersInjector(
      Provider<WardrobeManager> wardrobeManagerProvider) {
    this.wardrobeManagerProvider = wardrobeManagerProvider;
  }

  public static MembersInjector<RangeStatisticsFragment> create(
      Provider<WardrobeManager> wardrobeManagerProvider) {
    return new RangeStatisticsFragment_MembersInjector(wardrobeManagerProvider);
  }

  @Override
  public void injectMembers(RangeStatisticsFragment instance) {
    // A fresh get() runs on every call, and whether the same manager comes back is up to the
    // provider.
    injectWardrobeManager(instance, wardrobeManagerProvider.get());
  }

  public static void injectWardrobeManager(RangeStatisticsFragment instance,
      WardrobeManager wardrobeManager) {
    instance.wardrobeManager = wardrobeManager;
  }
}
