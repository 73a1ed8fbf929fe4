/*
 * Sets a SizePickerDialog's wardrobeManager field from a Provider once the dialog exists, instead
 * of passing the manager through a constructor.
 */
package com.torlenor.wardrobe.ui.common.dialogs;

import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SizePickerDialog_MembersInjector implements MembersInjector<SizePickerDialog> {
  private final Provider<WardrobeManager> wardrobeManagerProvider;

  public SizePickerDialog_MembersInjector(Provider<WardrobeManager> wardrobeManagerProvider) {
    this.wardrobeManagerProvider = wardrobeManagerProvider;
  }

  public static MembersInjector<SizePickerDialog> create(
      Provider<WardrobeManager> wardrobeManagerProvider) {
    return new SizePickerDialog_MembersInjector(wardrobeManagerProvider);
  }

  @Override
  public void injectMembers(SizePickerDialog instance) {
    // The provider is queried on each injection, so whether dialogs share a manager depends on
    // that provider's binding.
    injectWardrobeManager(instance, wardrobeManagerProvider.get());
  }

  public static void injectWardrobeManager(SizePickerDialog instance,
      WardrobeManager wardrobeManager) {
    // Assigns the field directly; it must be package-visible, and a null is stored unchanged.
    instance.wardrobeManager = wardrobeManager;
  }
}
