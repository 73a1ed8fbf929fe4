/*
 * Fills a SizeTypeManagementFragment's single WardrobeManager field from one provider.
 * injectMembers fetches a value and passes it to the static injectWardrobeManager. Unlike the
 * other fragment injectors here, it writes the field through its own setter rather than a
 * base-class injector.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SizeTypeManagementFragment_MembersInjector implements MembersInjector<SizeTypeManagementFragment> {
  private final Provider<WardrobeManager> wardrobeManagerProvider;

  public SizeTypeManagementFragment_MembersInjector(
      Provider<WardrobeManager> wardrobeManagerProvider) {
    this.wardrobeManagerProvider = wardrobeManagerProvider;
  }

  public static MembersInjector<SizeTypeManagementFragment> create(
      Provider<WardrobeManager> wardrobeManagerProvider) {
    return new SizeTypeManagementFragment_MembersInjector(wardrobeManagerProvider);
  }

  @Override
  public void injectMembers(SizeTypeManagementFragment instance) {
    injectWardrobeManager(instance, wardrobeManagerProvider.get());
  }

  public static void injectWardrobeManager(SizeTypeManagementFragment instance,
      WardrobeManager wardrobeManager) {
    // A same-package field write, so the field is not private; null is stored unchecked.
    instance.wardrobeManager = wardrobeManager;
  }
}
