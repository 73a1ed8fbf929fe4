/*
 * Wraps DeleteAccountViewModel_HiltModules.KeyModule.provide() as a Factory<Boolean>. get() boxes
 * its constant true, and create() always returns one shared instance.
 */
package com.torlenor.wardrobe.ui.auth;

import dagger.internal.Factory;

public final class DeleteAccountViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DeleteAccountViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DeleteAccountViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder delays building the shared instance until create() first touches it. JVM class
   * initialization makes that step thread-safe.
   */
  private static final class InstanceHolder {
    private static final DeleteAccountViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DeleteAccountViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
