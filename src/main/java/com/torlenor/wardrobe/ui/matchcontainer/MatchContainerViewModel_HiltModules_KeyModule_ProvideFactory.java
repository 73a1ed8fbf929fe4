/*
 * Supplies KeyModule's marker value as a Factory<Boolean> through one shared instance that holds
 * no state. get() and the static provide() both delegate to KeyModule.provide(), so both always
 * yield true.
 */
package com.torlenor.wardrobe.ui.matchcontainer;

import dagger.internal.Factory;

public final class MatchContainerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MatchContainerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // InstanceHolder is loaded only on the first create() call, so the single instance is created
    // lazily, and class loading makes that creation thread-safe.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MatchContainerViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final MatchContainerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MatchContainerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
