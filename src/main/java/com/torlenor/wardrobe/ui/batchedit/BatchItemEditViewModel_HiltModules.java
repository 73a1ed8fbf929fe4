/*
 * Registers BatchItemEditViewModel under a lazy class key in two maps. BindsModule maps the key to
 * the view model itself, typed as ViewModel. KeyModule maps the same key to true.
 */
package com.torlenor.wardrobe.ui.batchedit;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BatchItemEditViewModel_HiltModules {
  private BatchItemEditViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(BatchItemEditViewModel.class)
    public abstract ViewModel binds(BatchItemEditViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BatchItemEditViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
