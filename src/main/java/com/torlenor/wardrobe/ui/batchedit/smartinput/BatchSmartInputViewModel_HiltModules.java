/*
 * Registers BatchSmartInputViewModel under a lazy class key in two maps. BindsModule maps the key
 * to the view model itself, typed as ViewModel. KeyModule maps the same key to true.
 */
package com.torlenor.wardrobe.ui.batchedit.smartinput;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BatchSmartInputViewModel_HiltModules {
  private BatchSmartInputViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(BatchSmartInputViewModel.class)
    public abstract ViewModel binds(BatchSmartInputViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BatchSmartInputViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
