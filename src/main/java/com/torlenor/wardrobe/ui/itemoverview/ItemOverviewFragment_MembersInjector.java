/*
 * Sets the preferenceManager field of an ItemOverviewFragment from a Dagger Provider. The
 * constructor or create stores the provider, and injectMembers passes the provider's value to the
 * static setter.
 */
package com.torlenor.wardrobe.ui.itemoverview;

import com.torlenor.wardrobe.data.prefs.PreferenceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ItemOverviewFragment_MembersInjector implements MembersInjector<ItemOverviewFragment> {
  private final Provider<PreferenceManager> preferenceManagerProvider;

  public ItemOverviewFragment_MembersInjector(
      Provider<PreferenceManager> preferenceManagerProvider) {
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  public static MembersInjector<ItemOverviewFragment> create(
      Provider<PreferenceManager> preferenceManagerProvider) {
    return new ItemOverviewFragment_MembersInjector(preferenceManagerProvider);
  }

  @Override
  public void injectMembers(ItemOverviewFragment instance) {
    // Calls get on every injection, so whether fragments share one PreferenceManager depends on
    // how the provider is scoped.
    injectPreferenceManager(instance, preferenceManagerProvider.get());
  }

  public static void injectPreferenceManager(ItemOverviewFragment instance,
      PreferenceManager preferenceManager) {
    // This writes the field directly, so the field must be visible within this package.
    instance.preferenceManager = preferenceManager;
  }
}
