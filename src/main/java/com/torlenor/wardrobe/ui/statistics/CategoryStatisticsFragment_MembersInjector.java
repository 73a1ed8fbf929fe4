/*
 * Sets the wardrobeManager field on a CategoryStatisticsFragment. injectMembers takes a
 * WardrobeManager from the stored provider and passes it to the static injectWardrobeManager,
 * which performs the write.
 */
package com.torlenor.wardrobe.ui.statistics;

import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CategoryStatisticsFragment_MembersInjector implements MembersInjector<CategoryStatisticsFragment> {
  private final Provider<WardrobeManager> wardrobeManagerProvider;

  public CategoryStatisticsFragment_MembersInjector(
      Provider<WardrobeManager> wardrobeManagerProvider) {
    this.wardrobeManagerProvider = wardrobeManagerProvider;
  }

  public static MembersInjector<CategoryStatisticsFragment> create(
      Provider<WardrobeManager> wardrobeManagerProvider) {
    return new CategoryStatisticsFragment_MembersInjector(wardrobeManagerProvider);
  }

  @Override
  public void injectMembers(CategoryStatisticsFragment instance) {
    // get() runs once per injected fragment; whether fragments end up sharing a manager depends on
    // what the provider hands back.
    injectWardrobeManager(instance, wardrobeManagerProvider.get());
  }

  public static void injectWardrobeManager(CategoryStatisticsFragment instance,
      WardrobeManager wardrobeManager) {
    // Written from outside the fragment class, so the fragment's wardrobeManager field cannot be
    // made private without breaking this line.
    instance.wardrobeManager = wardrobeManager;
  }
}
