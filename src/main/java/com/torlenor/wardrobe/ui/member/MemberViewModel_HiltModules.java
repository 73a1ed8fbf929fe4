/*
 * Registers MemberViewModel in Dagger map multibindings, keyed by its class. BindsModule adds the
 * view model itself to a map of ViewModel bindings. KeyModule adds a boolean entry under the same
 * key to a separate map, so that map's key set alone records that the class takes part.
 */
package com.torlenor.wardrobe.ui.member;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@SuppressWarnings({
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class MemberViewModel_HiltModules {
  // Private so the outer class is never instantiated; it only groups the two modules.
  private MemberViewModel_HiltModules() {
  }

  @dagger.Module
  @SuppressWarnings({
      "KotlinInternal",
      "KotlinInternalInJava",
      "cast",
      "deprecation",
      "nullness:initialization.field.uninitialized"
  })
  public abstract static class BindsModule {
    private BindsModule() {
    }

    // A binding with no body: the map entry reuses whatever binding already produces
    // MemberViewModel.
    @Binds
    @IntoMap
    @LazyClassKey(MemberViewModel.class)
    public abstract ViewModel binds(MemberViewModel vm);
  }

  @dagger.Module
  @SuppressWarnings({
      "KotlinInternal",
      "KotlinInternalInJava",
      "cast",
      "deprecation",
      "nullness:initialization.field.uninitialized"
  })
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MemberViewModel.class)
    public static boolean provide() {
      // Return value here is arbitrary since only the map key is used
      return true;
    }
  }
}
