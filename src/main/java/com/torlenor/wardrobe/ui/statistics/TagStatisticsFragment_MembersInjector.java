/*
 * Sets the WardrobeManager field on a TagStatisticsFragment from a Provider. injectMembers fetches
 * one instance per call and hands it to the static injectWardrobeManager, which writes the field.
 */
package com.torlenor.wardrobe.ui.statistics;

import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TagStatisticsFragment_MembersInjector implements MembersInjector<TagStatisticsFragment> {
  private final Provider<WardrobeManager> wardrobeManagerProvider;

  public TagStatisticsFragment_MembersInjector(Provider<WardrobeManager> wardrobeManagerProvider) {
    this.wardrobeManagerProvider = wardrobeManagerProvider;
  }

  public static MembersInjector<TagStatisticsFragment> create(
      Provider<WardrobeManager> wardrobeManagerProvider) {
    return new TagStatisticsFragment_MembersInjector(wardrobeManagerProvider);
  }

  @Override
  public void injectMembers(TagStatisticsFragment instance) {
    // Calls get() on every injection, so whether fragments share one manager depends on the
    // provider's scoping.
    injectWardrobeManager(instance, wardrobeManagerProvider.get());
  }

  public static void injectWardrobeManager(TagStatisticsFragment instance,
      WardrobeManager wardrobeManager) {
    instance.wardrobeManager = wardrobeManager;
  }
}
