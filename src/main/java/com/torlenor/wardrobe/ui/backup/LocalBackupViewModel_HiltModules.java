/*
 * Registers LocalBackupViewModel in two maps keyed by its class. One map links the class to the
 * view model binding itself, and the other links it to a true flag.
 */
package com.torlenor.wardrobe.ui.backup;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class LocalBackupViewModel_HiltModules {
  private LocalBackupViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(LocalBackupViewModel.class)
    public abstract ViewModel binds(LocalBackupViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(LocalBackupViewModel.class)
    public static boolean provide() {
      // The value is constant, so the entry carries meaning only by being present under the class
      // key.
      return true;
    }
  }
}
