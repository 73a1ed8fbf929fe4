/*
 * Registers InspirationDetailViewModel in two multibound maps keyed by its class through
 * @LazyClassKey. BindsModule maps the key to the view model typed as ViewModel, and KeyModule maps
 * it to true. Private constructors stop instantiation from elsewhere.
 */
package com.torlenor.wardrobe.ui.inspiration;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class InspirationDetailViewModel_HiltModules {
  private InspirationDetailViewModel_HiltModules() {
  }

  @Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(InspirationDetailViewModel.class)
    public abstract ViewModel binds(InspirationDetailViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(InspirationDetailViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
