/*
 * Fills the wardrobeManager field of a BrandStatisticsFragment. injectMembers pulls a
 * WardrobeManager from the held provider and hands it to the static injectWardrobeManager, which
 * does the assignment.
 */
package com.torlenor.wardrobe.ui.statistics;

import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BrandStatisticsFragment_MembersInjector implements MembersInjector<BrandStatisticsFragment> {
  private final Provider<WardrobeManager> wardrobeManagerProvider;

  public BrandStatisticsFragment_MembersInjector(
      Provider<WardrobeManager> wardrobeManagerProvider) {
    this.wardrobeManagerProvider = wardrobeManagerProvider;
  }

  public static MembersInjector<BrandStatisticsFragment> create(
      Provider<WardrobeManager> wardrobeManagerProvider) {
    return new BrandStatisticsFragment_MembersInjector(wardrobeManagerProvider);
  }

  @Override
  public void injectMembers(BrandStatisticsFragment instance) {
    // The provider is asked on every injection, so two fragments share one manager only if the
    // provider returns the same object each time.
    injectWardrobeManager(instance, wardrobeManagerProvider.get());
  }

  public static void injectWardrobeManager(BrandStatisticsFragment instance,
      WardrobeManager wardrobeManager) {
    // Direct field write from another class, so the fragment's wardrobeManager must stay
    // non-private for this to compile.
    instance.wardrobeManager = wardrobeManager;
  }
}
