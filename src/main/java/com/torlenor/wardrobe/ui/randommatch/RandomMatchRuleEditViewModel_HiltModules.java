/*
 * Holds two Dagger modules keyed by the RandomMatchRuleEditViewModel class. BindsModule adds the
 * view model to a ViewModel map under that key. KeyModule adds true under the same key to a
 * Boolean map. The outer class has a private constructor and only nests the two.
 */
package com.torlenor.wardrobe.ui.randommatch;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RandomMatchRuleEditViewModel_HiltModules {
  private RandomMatchRuleEditViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(RandomMatchRuleEditViewModel.class)
    public abstract ViewModel binds(RandomMatchRuleEditViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(RandomMatchRuleEditViewModel.class)
    public static boolean provide() {
      // Constant value; only the key's presence in the map matters.
      return true;
    }
  }
}
