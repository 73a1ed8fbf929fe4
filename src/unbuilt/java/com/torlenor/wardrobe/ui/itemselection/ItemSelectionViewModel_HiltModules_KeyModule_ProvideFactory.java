package com.torlenor.wardrobe.ui.itemselection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ItemSelectionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ItemSelectionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // One shared instance, created lazily when InstanceHolder is first loaded.
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws if provide returns null, keeping the key set free of nulls.
    return Preconditions.checkNotNullFromProvides(ItemSelectionViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final ItemSelectionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ItemSelectionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
