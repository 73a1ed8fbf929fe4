/*
 * Sets the wardrobeManager field of an existing BaseManagementFragment, whatever its four type
 * arguments, to the value a WardrobeManager provider yields. The constructor and create only store
 * the provider. injectMembers then resolves it and passes the result to the static
 * injectWardrobeManager, which writes the field.
 */
package com.torlenor.wardrobe.ui.optionsmanagement.base;

import androidx.viewbinding.ViewBinding;

import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseManagementFragment_MembersInjector<T, VM extends BaseManagementViewModel<T>, VB extends ViewBinding, A extends BaseManagementAdapter<T>> implements MembersInjector<BaseManagementFragment<T, VM, VB, A>> {
  /**
   * Queried again on every injectMembers call, so each fragment injected gets whatever the
   * provider returns at that moment.
   */
  private final Provider<WardrobeManager> wardrobeManagerProvider;

  public BaseManagementFragment_MembersInjector(Provider<WardrobeManager> wardrobeManagerProvider) {
    this.wardrobeManagerProvider = wardrobeManagerProvider;
  }

  public static <T, VM extends BaseManagementViewModel<T>, VB extends ViewBinding, A extends BaseManagementAdapter<T>> MembersInjector<BaseManagementFragment<T, VM, VB, A>> create(
      Provider<WardrobeManager> wardrobeManagerProvider) {
    return new BaseManagementFragment_MembersInjector<T, VM, VB, A>(wardrobeManagerProvider);
  }

  @Override
  public void injectMembers(BaseManagementFragment<T, VM, VB, A> instance) {
    injectWardrobeManager(instance, wardrobeManagerProvider.get());
  }

  public static <T, VM extends BaseManagementViewModel<T>, VB extends ViewBinding, A extends BaseManagementAdapter<T>> void injectWardrobeManager(
      BaseManagementFragment<T, VM, VB, A> instance, WardrobeManager wardrobeManager) {
    // Assigns the field directly, so the field must be visible from this package; a null argument
    // is stored as given.
    instance.wardrobeManager = wardrobeManager;
  }
}
