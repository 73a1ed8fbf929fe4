/*
 * Exposes KeyModule.provide as a Dagger Factory of Boolean. Both get and provide forward to it,
 * and create hands out one shared instance.
 */
package com.torlenor.wardrobe.ui.itemoverview;

import dagger.internal.Factory;

public final class ItemOverviewViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ItemOverviewViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ItemOverviewViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * JVM class initialization builds this instance once, on the first call to create.
     */
    private static final ItemOverviewViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ItemOverviewViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
