/*
 * Fills the wardrobeManager field on a PriceStatisticsFragment. injectMembers draws a
 * WardrobeManager from the held provider and passes it to the static injectWardrobeManager, which
 * writes the field.
 */
package com.torlenor.wardrobe.ui.statistics;

import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PriceStatisticsFragment_MembersInjector implements MembersInjector<PriceStatisticsFragment> {
  private final Provider<WardrobeManager> wardrobeManagerProvider;

  public PriceStatisticsFragment_MembersInjector(
      Provider<WardrobeManager> wardrobeManagerProvider) {
    this.wardrobeManagerProvider = wardrobeManagerProvider;
  }

  public static MembersInjector<PriceStatisticsFragment> create(
      Provider<WardrobeManager> wardrobeManagerProvider) {
    return new PriceStatisticsFragment_MembersInjector(wardrobeManagerProvider);
  }

  @Override
  public void injectMembers(PriceStatisticsFragment instance) {
    // Each injection triggers its own get(), so a shared manager across fragments depends on the
    // provider returning the same object.
    injectWardrobeManager(instance, wardrobeManagerProvider.get());
  }

  public static void injectWardrobeManager(PriceStatisticsFragment instance,
      WardrobeManager wardrobeManager) {
    // This direct write from another class only compiles while the fragment's wardrobeManager
    // field is non-private.
    instance.wardrobeManager = wardrobeManager;
  }
}
