/*
 * Sets the preferenceManager field of an ItemSelectionActivity from a Dagger Provider. The
 * constructor or create stores the provider, and injectMembers passes the provider's value to the
 * static setter.
 */
package com.torlenor.wardrobe.ui.itemselection;

import com.torlenor.wardrobe.data.prefs.PreferenceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ItemSelectionActivity_MembersInjector implements MembersInjector<ItemSelectionActivity> {
  private final Provider<PreferenceManager> preferenceManagerProvider;

  public ItemSelectionActivity_MembersInjector(
      Provider<PreferenceManager> preferenceManagerProvider) {
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  public static MembersInjector<ItemSelectionActivity> create(
      Provider<PreferenceManager> preferenceManagerProvider) {
    return new ItemSelectionActivity_MembersInjector(preferenceManagerProvider);
  }

  @Override
  public void injectMembers(ItemSelectionActivity instance) {
    // Calls get on every injection, so whether activities share one PreferenceManager depends on
    // how the provider is scoped.
    injectPreferenceManager(instance, preferenceManagerProvider.get());
  }

  public static void injectPreferenceManager(ItemSelectionActivity instance,
      PreferenceManager preferenceManager) {
    // This writes the field directly, so the field must be visible within this package.
    instance.preferenceManager = preferenceManager;
  }
}
