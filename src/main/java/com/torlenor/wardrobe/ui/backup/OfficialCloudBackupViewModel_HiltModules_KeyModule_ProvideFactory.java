/*
 * Exposes the true flag from OfficialCloudBackupViewModel_HiltModules.KeyModule through a factory
 * that returns a boxed Boolean. create always returns the same instance, held in a nested class
 * that the JVM initializes lazily on first access.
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
public final class OfficialCloudBackupViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxes the primitive result.
    return provide();
  }

  public static OfficialCloudBackupViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return OfficialCloudBackupViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final OfficialCloudBackupViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new OfficialCloudBackupViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
