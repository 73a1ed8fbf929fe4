/*
 * Registers InspirationContainerViewModel in two multibound maps keyed by its class through
 * @LazyClassKey. BindsModule binds the key to the view model as a ViewModel, and KeyModule binds
 * the same key to true. All three classes have private constructors.
 */
package com.torlenor.wardrobe.ui.inspiration;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class InspirationContainerViewModel_HiltModules {
  private InspirationContainerViewModel_HiltModules() {
  }

  @Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(InspirationContainerViewModel.class)
    public abstract ViewModel binds(InspirationContainerViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(InspirationContainerViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
