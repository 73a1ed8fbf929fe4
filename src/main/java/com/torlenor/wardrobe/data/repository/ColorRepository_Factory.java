/*
 * Supplies ColorRepository instances from a ColorDao provider and a Context provider. get resolves
 * the DAO, then the Context, and passes both to newInstance, which calls the ColorRepository
 * constructor. Each call returns a new repository, because nothing is stored apart from the two
 * providers.
 */
package com.torlenor.wardrobe.data.repository;

import android.content.Context;

import com.torlenor.wardrobe.data.dao.ColorDao;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ColorRepository_Factory implements Factory<ColorRepository> {
  private final Provider<ColorDao> colorDaoProvider;

  private final Provider<Context> contextProvider;

  public ColorRepository_Factory(Provider<ColorDao> colorDaoProvider,
      Provider<Context> contextProvider) {
    this.colorDaoProvider = colorDaoProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ColorRepository get() {
    return newInstance(colorDaoProvider.get(), contextProvider.get());
  }

  public static ColorRepository_Factory create(Provider<ColorDao> colorDaoProvider,
      Provider<Context> contextProvider) {
    return new ColorRepository_Factory(colorDaoProvider, contextProvider);
  }

  // Can be called directly when both dependencies are already resolved.
  public static ColorRepository newInstance(ColorDao colorDao, Context context) {
    return new ColorRepository(colorDao, context);
  }
}
