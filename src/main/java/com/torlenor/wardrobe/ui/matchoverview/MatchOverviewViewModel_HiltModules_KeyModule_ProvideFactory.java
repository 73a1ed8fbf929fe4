/*
 * Supplies KeyModule's marker value as a Factory<Boolean> through one shared instance that holds
 * no state. get() and the static provide() both delegate to KeyModule.provide(), so both always
 * return true.
 */
package com.torlenor.wardrobe.ui.matchoverview;

import dagger.internal.Factory;

public final class MatchOverviewViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MatchOverviewViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // InstanceHolder is loaded only on the first create() call, so the single instance is built
    // lazily, and class loading makes that creation thread-safe.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MatchOverviewViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final MatchOverviewViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MatchOverviewViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
