/*
 * Wraps KeyModule.provide as a Factory<Boolean> whose get() always returns true. The factory has
 * no fields, so create returns one shared instance, built on first access to InstanceHolder.
 */
package com.torlenor.wardrobe.ui.inspiration;

import dagger.internal.Factory;

public final class InspirationDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static InspirationDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return InspirationDetailViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final InspirationDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new InspirationDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
