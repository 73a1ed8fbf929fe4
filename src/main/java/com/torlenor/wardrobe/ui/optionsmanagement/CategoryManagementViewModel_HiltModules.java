/*
 * Registers CategoryManagementViewModel in two Dagger map multibindings under its class key.
 * BindsModule maps the key to the view model instance. KeyModule maps the same key to a boolean,
 * so the second map's key set lists the registered class.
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
public final class CategoryManagementViewModel_HiltModules {
  // Private constructor: the outer class exists only to group the nested modules.
  private CategoryManagementViewModel_HiltModules() {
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

    // Needs no body, because the entry reuses the existing binding for
    // CategoryManagementViewModel.
    @Binds
    @IntoMap
    @LazyClassKey(CategoryManagementViewModel.class)
    public abstract ViewModel binds(CategoryManagementViewModel vm);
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
    @LazyClassKey(CategoryManagementViewModel.class)
    public static boolean provide() {
      // Return value here is arbitrary since only the map key is used
      return true;
    }
  }
}
