/*
 * Creates ColorManagementViewModel objects from three providers: Context, OptionsRepository and
 * WardrobeManager. get() reads each provider once, in that order, and hands the values to
 * newInstance, which calls the constructor. create wraps the providers. No view model is cached,
 * so every get() builds a new one.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

import android.content.Context;

import com.torlenor.wardrobe.data.repository.OptionsRepository;
import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class ColorManagementViewModel_Factory implements Factory<ColorManagementViewModel> {
  // Supplies the Context, which is the first constructor argument.
  private final Provider<Context> contextProvider;

  private final Provider<OptionsRepository> optionsRepositoryProvider;

  // Supplies the WardrobeManager, which is the third constructor argument.
  private final Provider<WardrobeManager> wardrobeManagerProvider;

  public ColorManagementViewModel_Factory(Provider<Context> contextProvider,
      Provider<OptionsRepository> optionsRepositoryProvider,
      Provider<WardrobeManager> wardrobeManagerProvider) {
    this.contextProvider = contextProvider;
    this.optionsRepositoryProvider = optionsRepositoryProvider;
    this.wardrobeManagerProvider = wardrobeManagerProvider;
  }

  @Override
  public ColorManagementViewModel get() {
    return newInstance(contextProvider.get(), optionsRepositoryProvider.get(), wardrobeManagerProvider.get());
  }

  public static ColorManagementViewModel_Factory create(Provider<Context> contextProvider,
      Provider<OptionsRepository> optionsRepositoryProvider,
      Provider<WardrobeManager> wardrobeManagerProvider) {
    return new ColorManagementViewModel_Factory(contextProvider, optionsRepositoryProvider, wardrobeManagerProvider);
  }

  // Can be called directly with existing objects. Argument order must stay the same as the
  // constructor's.
  public static ColorManagementViewModel newInstance(Context context,
      OptionsRepository optionsRepository, WardrobeManager wardrobeManager) {
    return new ColorManagementViewModel(context, optionsRepository, wardrobeManager);
  }
}
