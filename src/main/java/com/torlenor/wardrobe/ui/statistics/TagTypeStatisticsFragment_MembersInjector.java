/*
 * Sets the WardrobeManager field on a TagTypeStatisticsFragment from a Provider. injectMembers
 * fetches one instance per call and hands it to the static injectWardrobeManager, which does the
 * field write.
 */
package com.torlenor.wardrobe.ui.statistics;

import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TagTypeStatisticsFragment_MembersInjector implements MembersInjector<TagTypeStatisticsFragment> {
  private final Provider<WardrobeManager> wardrobeManagerProvider;

  public TagTypeStatisticsFragment_MembersInjector(
      Provider<WardrobeManager> wardrobeManagerProvider) {
    this.wardrobeManagerProvider = wardrobeManagerProvider;
  }

  public static MembersInjector<TagTypeStatisticsFragment> create(
      Provider<WardrobeManager> wardrobeManagerProvider) {
    return new TagTypeStatisticsFragment_MembersInjector(wardrobeManagerProvider);
  }

  @Override
  public void injectMembers(TagTypeStatisticsFragment instance) {
    // Calls get() on every injection, so whether fragments share one manager depends on how the
    // provider is scoped.
    injectWardrobeManager(instance, wardrobeManagerProvider.get());
  }

  public static void injectWardrobeManager(TagTypeStatisticsFragment instance,
      WardrobeManager wardrobeManager) {
    instance.wardrobeManager = wardrobeManager;
  }
}
