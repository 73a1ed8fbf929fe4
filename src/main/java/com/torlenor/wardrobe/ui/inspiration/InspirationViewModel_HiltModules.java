/*
 * Registers InspirationViewModel with Dagger through two map entries under the
 * InspirationViewModel class key: a constant true from KeyModule, and the view model bound as
 * ViewModel from BindsModule.
 */
package com.torlenor.wardrobe.ui.inspiration;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class InspirationViewModel_HiltModules {
  private InspirationViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(InspirationViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(InspirationViewModel.class)
    public abstract ViewModel binds(InspirationViewModel vm);
  }
}
