/*
 * Registers SmartInputViewModel in Hilt's view model maps. BindsModule binds it as a ViewModel
 * under a lazy class key, and KeyModule puts true under the same key.
 */
package com.torlenor.wardrobe.ui.smartinput;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SmartInputViewModel_HiltModules {
  /**
   * Private constructor, since the outer class only groups the two modules.
   */
  private SmartInputViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SmartInputViewModel.class)
    public abstract ViewModel binds(SmartInputViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SmartInputViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
