/*
 * Supplies KeyModule's constant true as a boxed Boolean through one shared factory.
 */
package com.torlenor.wardrobe.ui.bodydata;

import dagger.internal.Factory;

public final class BodyDataViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BodyDataViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BodyDataViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class delays creating INSTANCE until create first runs, and JVM class
   * initialization makes that creation happen once.
   */
  private static final class InstanceHolder {
    private static final BodyDataViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BodyDataViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
