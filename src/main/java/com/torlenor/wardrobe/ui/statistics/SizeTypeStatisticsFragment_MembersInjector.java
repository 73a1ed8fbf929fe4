/*
 * Sets the WardrobeManager field on a SizeTypeStatisticsFragment from a Provider. injectMembers
 * fetches one instance per call and hands it to the static injectWardrobeManager, which does the
 * field write.
 */
package com.torlenor.wardrobe.ui.statistics;

import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SizeTypeStatisticsFragment_MembersInjector implements MembersInjector<SizeTypeStatisticsFragment> {
  private final Provider<WardrobeManager> wardrobeManagerProvider;

  public SizeTypeStatisticsFragment_MembersInjector(
      Provider<WardrobeManager> wardrobeManagerProvider) {
    this.wardrobeManagerProvider = wardrobeManagerProvider;
  }

  public static MembersInjector<SizeTypeStatisticsFragment> create(
      Provider<WardrobeManager> wardrobeManagerProvider) {
    return new SizeTypeStatisticsFragment_MembersInjector(wardrobeManagerProvider);
  }

  @Override
  public void injectMembers(SizeTypeStatisticsFragment instance) {
    // Calls get() on every injection, so whether fragments share one manager depends on how the
    // provider is scoped.
    injectWardrobeManager(instance, wardrobeManagerProvider.get());
  }

  public static void injectWardrobeManager(SizeTypeStatisticsFragment instance,
      WardrobeManager wardrobeManager) {
    instance.wardrobeManager = wardrobeManager;
  }
}
