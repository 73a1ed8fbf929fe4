/*
 * Adds ColorEditViewModel to Dagger map multibindings under its class key. BindsModule stores the
 * view model in the ViewModel map. KeyModule stores a boolean under the same key in a separate
 * map, whose keys mark the class as present.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@SuppressWarnings({
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class ColorEditViewModel_HiltModules {
  // Private, so the outer class is never created; it only contains the two modules.
  private ColorEditViewModel_HiltModules() {
  }

  @dagger.Module
  @SuppressWarnings({
      "KotlinInternal",
      "KotlinInternalInJava",
      "cast",
      "deprecation",
      "nullness:initialization.field.uninitialized"
  })
  public abstract static class BindsModule {
    private BindsModule() {
    }

    // No body is needed; the map entry reuses the binding that already builds ColorEditViewModel.
    @Binds
    @IntoMap
    @LazyClassKey(ColorEditViewModel.class)
    public abstract ViewModel binds(ColorEditViewModel vm);
  }

  @dagger.Module
  @SuppressWarnings({
      "KotlinInternal",
      "KotlinInternalInJava",
      "cast",
      "deprecation",
      "nullness:initialization.field.uninitialized"
  })
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ColorEditViewModel.class)
    public static boolean provide() {
      // Return value here is arbitrary since only the map key is used
      return true;
    }
  }
}
