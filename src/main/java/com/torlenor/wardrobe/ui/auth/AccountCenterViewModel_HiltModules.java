/*
 * Adds AccountCenterViewModel to two Dagger map multibindings, both lazily keyed by its class.
 * BindsModule maps the key to the instance, typed as ViewModel, and KeyModule maps the same key to
 * a boolean.
 */
package com.torlenor.wardrobe.ui.auth;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AccountCenterViewModel_HiltModules {
  private AccountCenterViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AccountCenterViewModel.class)
    public abstract ViewModel binds(AccountCenterViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AccountCenterViewModel.class)
    public static boolean provide() {

      // This value is always true, so the entry carries meaning only through its key.
      return true;
    }
  }
}
