/*
 * Fills the preferenceManager field of a BottomNavigationSettingsFragment for Dagger. The
 * constructor and create only store the provider. injectMembers takes a PreferenceManager from it
 * and passes that to the static injectPreferenceManager, which assigns the field directly.
 */
package com.torlenor.wardrobe.ui.settings;

import com.torlenor.wardrobe.data.prefs.PreferenceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class BottomNavigationSettingsFragment_MembersInjector implements MembersInjector<BottomNavigationSettingsFragment> {
  private final Provider<PreferenceManager> preferenceManagerProvider;

  public BottomNavigationSettingsFragment_MembersInjector(
      Provider<PreferenceManager> preferenceManagerProvider) {
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  public static MembersInjector<BottomNavigationSettingsFragment> create(
      Provider<PreferenceManager> preferenceManagerProvider) {
    return new BottomNavigationSettingsFragment_MembersInjector(preferenceManagerProvider);
  }

  @Override
  public void injectMembers(BottomNavigationSettingsFragment instance) {
    // The provider is asked when injection runs, not when the injector is built. One injector can
    // therefore serve several fragment instances, and each gets whatever the provider yields at
    // that moment.
    injectPreferenceManager(instance, preferenceManagerProvider.get());
  }

  public static void injectPreferenceManager(BottomNavigationSettingsFragment instance,
      PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }
}
