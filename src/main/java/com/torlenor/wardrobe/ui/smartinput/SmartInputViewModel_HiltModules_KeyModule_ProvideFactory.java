/*
 * Exposes KeyModule.provide as a Dagger Factory of Boolean. The factory holds no state, so create
 * always returns one shared instance.
 */
package com.torlenor.wardrobe.ui.smartinput;

import dagger.internal.Factory;

public final class SmartInputViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SmartInputViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SmartInputViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class delays building that instance until create first runs. JVM class
   * initialization makes this thread-safe.
   */
  private static final class InstanceHolder {
    private static final SmartInputViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SmartInputViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
