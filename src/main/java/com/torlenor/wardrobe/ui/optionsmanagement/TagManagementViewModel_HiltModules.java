/*
 * Registers TagManagementViewModel with Dagger map multibindings: BindsModule puts the view model
 * into a map of ViewModel keyed by its class, and KeyModule puts a true flag under the same lazy
 * class key, so both maps share one key.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TagManagementViewModel_HiltModules {
  private TagManagementViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TagManagementViewModel.class)
    public abstract ViewModel binds(TagManagementViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TagManagementViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
