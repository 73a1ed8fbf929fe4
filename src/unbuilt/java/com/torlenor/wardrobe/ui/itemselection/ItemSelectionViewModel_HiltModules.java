package com.torlenor.wardrobe.ui.itemselection;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ItemSelectionViewModel_HiltModules {
  private ItemSelectionViewModel_HiltModules() {
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @SuppressWarnings({
        "unchecked",
        "rawtypes"
    })
    public static String provide() {
      // Must match the StringKey in BindsModule exactly, or the key set and the view model map
      // disagree.
      return "com.torlenor.wardrobe.ui.itemselection.ItemSelectionViewModel";
    }
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.torlenor.wardrobe.ui.itemselection.ItemSelectionViewModel")
    public abstract ViewModel binds(ItemSelectionViewModel vm);
  }
}
