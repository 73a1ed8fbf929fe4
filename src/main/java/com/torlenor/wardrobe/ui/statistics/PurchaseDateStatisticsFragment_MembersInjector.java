/*
 * Fills the wardrobeManager field of a PurchaseDateStatisticsFragment with a WardrobeManager taken
 * from a Dagger Provider. injectMembers fetches one value per call and passes it to the static
 * injectWardrobeManager, which assigns the field directly.
 */
package com.torlenor.wardrobe.ui.statistics;

import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PurchaseDateStatisticsFragment_MembersInjector implements MembersInjector<PurchaseDateStatisticsFragment> {
  private final Provider<WardrobeManager> wardrobeManagerProvider;

  public PurchaseDateStatisticsFragment_MembersInjector(
      Provider<WardrobeManager> wardrobeManagerProvider) {
    this.wardrobeManagerProvider = wardrobeManagerProvider;
  }

  public static MembersInjector<PurchaseDateStatisticsFragment> create(
      Provider<WardrobeManager> wardrobeManagerProvider) {
    return new PurchaseDateStatisticsFragment_MembersInjector(wardrobeManagerProvider);
  }

  @Override
  public void injectMembers(PurchaseDateStatisticsFragment instance) {
    // The provider is asked anew on every injection, so whether fragments share one manager
    // depends on how that provider is scoped.
    injectWardrobeManager(instance, wardrobeManagerProvider.get());
  }

  public static void injectWardrobeManager(PurchaseDateStatisticsFragment instance,
      WardrobeManager wardrobeManager) {
    instance.wardrobeManager = wardrobeManager;
  }
}
