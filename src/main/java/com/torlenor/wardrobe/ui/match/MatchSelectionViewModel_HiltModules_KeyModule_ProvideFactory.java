/*
 * Exposes KeyModule.provide as a Dagger Factory of Boolean, with create returning one shared
 * instance.
 */
package com.torlenor.wardrobe.ui.match;

import dagger.internal.Factory;

public final class MatchSelectionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MatchSelectionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MatchSelectionViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class defers creating the single factory until create first touches it. JVM class
   * initialization makes this lazy and thread-safe.
   */
  private static final class InstanceHolder {
    private static final MatchSelectionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MatchSelectionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
