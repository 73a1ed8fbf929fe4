/*
 * Exposes KeyModule's constant true flag as a Dagger Factory of Boolean by delegating to
 * RelatedMatchesViewModel_HiltModules.KeyModule.provide. The factory holds no state, so create
 * returns one shared instance.
 */
package com.torlenor.wardrobe.ui.relatedmatches;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class RelatedMatchesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static RelatedMatchesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return RelatedMatchesViewModel_HiltModules.KeyModule.provide();
  }

  // The JVM loads this holder only when create first touches it. That makes creating the single
  // instance lazy and thread-safe under class initialization rules.
  private static final class InstanceHolder {
    private static final RelatedMatchesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RelatedMatchesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
