/*
 * Registers SubCategoryManagementViewModel with Dagger map multibindings: BindsModule puts the
 * view model into a map of ViewModel keyed by its class, and KeyModule puts a true flag under the
 * same lazy class key, so both maps share one key per view model.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SubCategoryManagementViewModel_HiltModules {
  private SubCategoryManagementViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SubCategoryManagementViewModel.class)
    public abstract ViewModel binds(SubCategoryManagementViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SubCategoryManagementViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
