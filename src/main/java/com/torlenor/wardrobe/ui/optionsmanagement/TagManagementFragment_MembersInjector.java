/*
 * Fills the wardrobeManager field of a TagManagementFragment. injectMembers() pulls a
 * WardrobeManager from the stored Provider on each call and passes it to the static
 * injectWardrobeManager(), which only assigns the field and can also be used with a manager
 * obtained elsewhere.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TagManagementFragment_MembersInjector implements MembersInjector<TagManagementFragment> {
  private final Provider<WardrobeManager> wardrobeManagerProvider;

  public TagManagementFragment_MembersInjector(Provider<WardrobeManager> wardrobeManagerProvider) {
    this.wardrobeManagerProvider = wardrobeManagerProvider;
  }

  public static MembersInjector<TagManagementFragment> create(
      Provider<WardrobeManager> wardrobeManagerProvider) {
    return new TagManagementFragment_MembersInjector(wardrobeManagerProvider);
  }

  @Override
  public void injectMembers(TagManagementFragment instance) {
    injectWardrobeManager(instance, wardrobeManagerProvider.get());
  }

  public static void injectWardrobeManager(TagManagementFragment instance,
      WardrobeManager wardrobeManager) {
    // The field cannot be private, since it is assigned directly from this class in the same
    // package.
    instance.wardrobeManager = wardrobeManager;
  }
}
