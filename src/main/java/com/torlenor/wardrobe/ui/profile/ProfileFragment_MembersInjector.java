/*
 * Fills three dependency fields of an existing ProfileFragment, one from each provider stored at
 * construction. create and the constructor only keep the providers. Each injectMembers call
 * resolves the providers and hands each value to a static setter that assigns the matching field.
 * Those setters are public, so a single field can also be set on its own.
 */
package com.torlenor.wardrobe.ui.profile;

import com.torlenor.wardrobe.data.prefs.PreferenceManager;
import com.torlenor.wardrobe.manager.RefreshEventManager;
import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProfileFragment_MembersInjector implements MembersInjector<ProfileFragment> {
  private final Provider<WardrobeManager> wardrobeManagerProvider;

  private final Provider<RefreshEventManager> refreshEventManagerProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  public ProfileFragment_MembersInjector(Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<RefreshEventManager> refreshEventManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    this.wardrobeManagerProvider = wardrobeManagerProvider;
    this.refreshEventManagerProvider = refreshEventManagerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  public static MembersInjector<ProfileFragment> create(
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<RefreshEventManager> refreshEventManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    return new ProfileFragment_MembersInjector(wardrobeManagerProvider, refreshEventManagerProvider, preferenceManagerProvider);
  }

  @Override
  public void injectMembers(ProfileFragment instance) {
    // One provider call per field, in this order; an exception from a later provider leaves the
    // earlier fields already assigned.
    injectWardrobeManager(instance, wardrobeManagerProvider.get());
    injectRefreshEventManager(instance, refreshEventManagerProvider.get());
    injectPreferenceManager(instance, preferenceManagerProvider.get());
  }

  /**
   * Plain field assignment with no null check, so the field must be reachable from this package.
   */
  public static void injectWardrobeManager(ProfileFragment instance,
      WardrobeManager wardrobeManager) {
    instance.wardrobeManager = wardrobeManager;
  }

  public static void injectRefreshEventManager(ProfileFragment instance,
      RefreshEventManager refreshEventManager) {
    instance.refreshEventManager = refreshEventManager;
  }

  public static void injectPreferenceManager(ProfileFragment instance,
      PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }
}
