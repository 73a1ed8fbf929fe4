/*
 * Constructs ColorEditViewModel objects from three providers: Context, ColorDao and
 * WardrobeManager. get() asks each provider for one value, in that order, and newInstance passes
 * them to the constructor. Each get() builds a fresh view model.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

import android.content.Context;

import com.torlenor.wardrobe.data.dao.ColorDao;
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
public final class ColorEditViewModel_Factory implements Factory<ColorEditViewModel> {
  private final Provider<Context> contextProvider;

  // Supplies the ColorDao that is passed as the second constructor argument.
  private final Provider<ColorDao> colorDaoProvider;

  private final Provider<WardrobeManager> wardrobeManagerProvider;

  public ColorEditViewModel_Factory(Provider<Context> contextProvider,
      Provider<ColorDao> colorDaoProvider, Provider<WardrobeManager> wardrobeManagerProvider) {
    this.contextProvider = contextProvider;
    this.colorDaoProvider = colorDaoProvider;
    this.wardrobeManagerProvider = wardrobeManagerProvider;
  }

  @Override
  public ColorEditViewModel get() {
    return newInstance(contextProvider.get(), colorDaoProvider.get(), wardrobeManagerProvider.get());
  }

  public static ColorEditViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ColorDao> colorDaoProvider, Provider<WardrobeManager> wardrobeManagerProvider) {
    return new ColorEditViewModel_Factory(contextProvider, colorDaoProvider, wardrobeManagerProvider);
  }

  // Holds the single constructor call, so it is the only place to update if the constructor's
  // parameters change.
  public static ColorEditViewModel newInstance(Context context, ColorDao colorDao,
      WardrobeManager wardrobeManager) {
    return new ColorEditViewModel(context, colorDao, wardrobeManager);
  }
}
