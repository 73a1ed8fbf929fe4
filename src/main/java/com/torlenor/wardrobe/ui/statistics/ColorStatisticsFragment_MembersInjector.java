/*
 * Populates the wardrobeManager field of a ColorStatisticsFragment. injectMembers obtains a
 * WardrobeManager from the held provider and delegates the assignment to the static
 * injectWardrobeManager.
 */
package com.torlenor.wardrobe.ui.statistics;

import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ColorStatisticsFragment_MembersInjector implements MembersInjector<ColorStatisticsFragment> {
  private final Provider<WardrobeManager> wardrobeManagerProvider;

  public ColorStatisticsFragment_MembersInjector(
      Provider<WardrobeManager> wardrobeManagerProvider) {
    this.wardrobeManagerProvider = wardrobeManagerProvider;
  }

  public static MembersInjector<ColorStatisticsFragment> create(
      Provider<WardrobeManager> wardrobeManagerProvider) {
    return new ColorStatisticsFragment_MembersInjector(wardrobeManagerProvider);
  }

  @Override
  public void injectMembers(ColorStatisticsFragment instance) {
    // A new get() call happens on each injection; sharing one manager across fragments holds only
    // if the provider returns the same object.
    injectWardrobeManager(instance, wardrobeManagerProvider.get());
  }

  public static void injectWardrobeManager(ColorStatisticsFragment instance,
      WardrobeManager wardrobeManager) {
    // This cross-class field write requires the fragment's wardrobeManager to remain non-private.
    instance.wardrobeManager = wardrobeManager;
  }
}
