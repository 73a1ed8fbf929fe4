/*
 * Supplies KeyModule's true map entry as a Boolean factory, shared through a single lazily created
 * instance.
 */
package com.torlenor.wardrobe.ui.wardrobesearch;

import dagger.internal.Factory;

public final class WardrobeSearchViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WardrobeSearchViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WardrobeSearchViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class delays creating INSTANCE until create first runs, and JVM class
   * initialization makes that creation happen only once.
   */
  private static final class InstanceHolder {
    private static final WardrobeSearchViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WardrobeSearchViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
