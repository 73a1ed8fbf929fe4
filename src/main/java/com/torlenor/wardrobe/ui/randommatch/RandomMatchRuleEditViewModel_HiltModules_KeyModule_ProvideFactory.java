/*
 * Supplies the Boolean value from the rule-edit view model's KeyModule through the Dagger Factory
 * interface, returning one shared factory instance from create.
 */
package com.torlenor.wardrobe.ui.randommatch;

import dagger.internal.Factory;

public final class RandomMatchRuleEditViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static RandomMatchRuleEditViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    // Delegates to the module method, so changing that method changes what every call to get
    // returns.
    return RandomMatchRuleEditViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Lazy holder idiom: the JVM builds INSTANCE on first access to this class, so create always
   * returns the same object without locking.
   */
  private static final class InstanceHolder {
    private static final RandomMatchRuleEditViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RandomMatchRuleEditViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
