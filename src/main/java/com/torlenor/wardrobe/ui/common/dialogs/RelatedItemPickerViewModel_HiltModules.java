/*
 * Registers RelatedItemPickerViewModel in Dagger map multibindings under a lazy class key.
 * BindsModule maps that key to the view model instance. KeyModule maps the same key to a constant
 * true.
 */
package com.torlenor.wardrobe.ui.common.dialogs;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RelatedItemPickerViewModel_HiltModules {
  private RelatedItemPickerViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(RelatedItemPickerViewModel.class)
    public abstract ViewModel binds(RelatedItemPickerViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(RelatedItemPickerViewModel.class)
    public static boolean provide() {
      // Always true, so only the presence of the key carries meaning.
      return true;
    }
  }
}
