/*
 * Registers BodyDataViewModel in Hilt's ViewModel maps. BindsModule binds the class itself as a
 * ViewModel entry, and KeyModule adds a true flag under the same class key, so the two maps must
 * use matching keys.
 */
package com.torlenor.wardrobe.ui.bodydata;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BodyDataViewModel_HiltModules {
  private BodyDataViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(BodyDataViewModel.class)
    public abstract ViewModel binds(BodyDataViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BodyDataViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
