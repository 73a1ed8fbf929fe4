/*
 * Exposes the true flag from LocalBackupViewModel_HiltModules.KeyModule through a factory that
 * returns a boxed Boolean. create returns one shared instance held in a nested class, which the
 * JVM initializes lazily on first access.
 */
package com.torlenor.wardrobe.ui.backup;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class LocalBackupViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxes the primitive result.
    return provide();
  }

  public static LocalBackupViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LocalBackupViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final LocalBackupViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LocalBackupViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
