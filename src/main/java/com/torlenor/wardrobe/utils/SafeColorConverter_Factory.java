/*
 * Creates SafeColorConverter objects for Dagger from one ColorDao provider. The provider is
 * resolved only inside get, and newInstance hands the ColorDao to the converter's constructor.
 */
package com.torlenor.wardrobe.utils;

import com.torlenor.wardrobe.data.dao.ColorDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SafeColorConverter_Factory implements Factory<SafeColorConverter> {
  private final Provider<ColorDao> colorDaoProvider;

  public SafeColorConverter_Factory(Provider<ColorDao> colorDaoProvider) {
    this.colorDaoProvider = colorDaoProvider;
  }

  @Override
  public SafeColorConverter get() {
    // Each call returns a new SafeColorConverter; whether the ColorDao is shared depends on how
    // its provider is scoped.
    return newInstance(colorDaoProvider.get());
  }

  public static SafeColorConverter_Factory create(Provider<ColorDao> colorDaoProvider) {
    return new SafeColorConverter_Factory(colorDaoProvider);
  }

  public static SafeColorConverter newInstance(ColorDao colorDao) {
    return new SafeColorConverter(colorDao);
  }
}
