/*
 * Sets the single wardrobeManager field of a WardrobeManagementFragment, either through
 * injectMembers or by calling the static setter directly.
 */
package com.torlenor.wardrobe.ui.wardrobemanagement;

import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WardrobeManagementFragment_MembersInjector implements MembersInjector<WardrobeManagementFragment> {
  private final Provider<WardrobeManager> wardrobeManagerProvider;

  public WardrobeManagementFragment_MembersInjector(
      Provider<WardrobeManager> wardrobeManagerProvider) {
    this.wardrobeManagerProvider = wardrobeManagerProvider;
  }

  public static MembersInjector<WardrobeManagementFragment> create(
      Provider<WardrobeManager> wardrobeManagerProvider) {
    return new WardrobeManagementFragment_MembersInjector(wardrobeManagerProvider);
  }

  @Override
  public void injectMembers(WardrobeManagementFragment instance) {
    // The provider is queried on every call, and its value is stored even if null.
    injectWardrobeManager(instance, wardrobeManagerProvider.get());
  }

  public static void injectWardrobeManager(WardrobeManagementFragment instance,
      WardrobeManager wardrobeManager) {
    // A direct field write requires the field to stay visible within this package.
    instance.wardrobeManager = wardrobeManager;
  }
}
