/*
 * Sets the WardrobeManager field on a SubCategoryStatisticsFragment from a Provider. injectMembers
 * fetches one instance per call and passes it to the static injectWardrobeManager, which writes
 * the field directly.
 */
package com.torlenor.wardrobe.ui.statistics;

import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SubCategoryStatisticsFragment_MembersInjector implements MembersInjector<SubCategoryStatisticsFragment> {
  private final Provider<WardrobeManager> wardrobeManagerProvider;

  public SubCategoryStatisticsFragment_MembersInjector(
      Provider<WardrobeManager> wardrobeManagerProvider) {
    this.wardrobeManagerProvider = wardrobeManagerProvider;
  }

  public static MembersInjector<SubCategoryStatisticsFragment> create(
      Provider<WardrobeManager> wardrobeManagerProvider) {
    return new SubCategoryStatisticsFragment_MembersInjector(wardrobeManagerProvider);
  }

  @Override
  public void injectMembers(SubCategoryStatisticsFragment instance) {
    // The provider is queried on each injection, so sharing one manager across fragments depends
    // on how that provider is scoped.
    injectWardrobeManager(instance, wardrobeManagerProvider.get());
  }

  public static void injectWardrobeManager(SubCategoryStatisticsFragment instance,
      WardrobeManager wardrobeManager) {
    instance.wardrobeManager = wardrobeManager;
  }
}
