/*
 * Registers ColorManagementViewModel in Dagger map multibindings, keyed by its class. BindsModule
 * maps the key to the view model. KeyModule maps the same key to a boolean in a second map, so
 * that map's keys alone list the class.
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
public final class ColorManagementViewModel_HiltModules {
  // Private constructor, because the outer class only groups the nested modules.
  private ColorManagementViewModel_HiltModules() {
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

    // Has no body; the map entry reuses the existing binding for ColorManagementViewModel.
    @Binds
    @IntoMap
    @LazyClassKey(ColorManagementViewModel.class)
    public abstract ViewModel binds(ColorManagementViewModel vm);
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
    @LazyClassKey(ColorManagementViewModel.class)
    public static boolean provide() {
      // Return value here is arbitrary since only the map key is used
      return true;
    }
  }
}
