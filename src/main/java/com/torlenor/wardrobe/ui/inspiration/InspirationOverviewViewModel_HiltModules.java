/*
 * Registers InspirationOverviewViewModel with Dagger through two map contributions under the same
 * class key: KeyModule adds a constant true entry, and BindsModule adds the view model itself
 * typed as ViewModel.
 */
package com.torlenor.wardrobe.ui.inspiration;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class InspirationOverviewViewModel_HiltModules {
  private InspirationOverviewViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(InspirationOverviewViewModel.class)
    public static boolean provide() {
      // The value is always true and carries no data, so only the presence of the key matters.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(InspirationOverviewViewModel.class)
    public abstract ViewModel binds(InspirationOverviewViewModel vm);
  }
}
