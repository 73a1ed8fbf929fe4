/*
 * Fills BodyDataFragment's wardrobeManager field from a WardrobeManager provider. injectMembers
 * asks the provider once per call and hands the result to the static setter, which callers may
 * also use directly.
 */
package com.torlenor.wardrobe.ui.bodydata;

import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BodyDataFragment_MembersInjector implements MembersInjector<BodyDataFragment> {
  private final Provider<WardrobeManager> wardrobeManagerProvider;

  public BodyDataFragment_MembersInjector(Provider<WardrobeManager> wardrobeManagerProvider) {
    this.wardrobeManagerProvider = wardrobeManagerProvider;
  }

  public static MembersInjector<BodyDataFragment> create(
      Provider<WardrobeManager> wardrobeManagerProvider) {
    return new BodyDataFragment_MembersInjector(wardrobeManagerProvider);
  }

  @Override
  public void injectMembers(BodyDataFragment instance) {
    injectWardrobeManager(instance, wardrobeManagerProvider.get());
  }

  /**
   * Writes the field directly, so wardrobeManager must stay non-private within BodyDataFragment's
   * package; a null argument is stored as is.
   */
  public static void injectWardrobeManager(BodyDataFragment instance,
      WardrobeManager wardrobeManager) {
    instance.wardrobeManager = wardrobeManager;
  }
}
