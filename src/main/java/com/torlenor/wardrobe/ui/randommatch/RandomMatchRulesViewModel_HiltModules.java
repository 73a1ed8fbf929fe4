/*
 * Registers RandomMatchRulesViewModel under its class key in two Dagger map multibindings.
 * BindsModule binds the view model as a ViewModel map value. KeyModule puts true under the same
 * key. The enclosing class has only a private constructor.
 */
package com.torlenor.wardrobe.ui.randommatch;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RandomMatchRulesViewModel_HiltModules {
  private RandomMatchRulesViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(RandomMatchRulesViewModel.class)
    public abstract ViewModel binds(RandomMatchRulesViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(RandomMatchRulesViewModel.class)
    public static boolean provide() {
      // Always true; the map entry's key is what carries the information.
      return true;
    }
  }
}
