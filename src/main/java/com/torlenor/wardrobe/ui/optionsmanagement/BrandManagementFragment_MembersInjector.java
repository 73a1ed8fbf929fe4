/*
 * Fills the wardrobeManager field of an existing BrandManagementFragment from a stored provider.
 * injectMembers fetches one WardrobeManager per call and passes it to the static setter, which
 * writes the field directly.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class BrandManagementFragment_MembersInjector implements MembersInjector<BrandManagementFragment> {
  private final Provider<WardrobeManager> wardrobeManagerProvider;

  public BrandManagementFragment_MembersInjector(
      Provider<WardrobeManager> wardrobeManagerProvider) {
    this.wardrobeManagerProvider = wardrobeManagerProvider;
  }

  public static MembersInjector<BrandManagementFragment> create(
      Provider<WardrobeManager> wardrobeManagerProvider) {
    return new BrandManagementFragment_MembersInjector(wardrobeManagerProvider);
  }

  @Override
  public void injectMembers(BrandManagementFragment instance) {
    injectWardrobeManager(instance, wardrobeManagerProvider.get());
  }

  // Works without an injector instance and stores whatever it is given, including null.
  public static void injectWardrobeManager(BrandManagementFragment instance,
      WardrobeManager wardrobeManager) {
    instance.wardrobeManager = wardrobeManager;
  }
}
