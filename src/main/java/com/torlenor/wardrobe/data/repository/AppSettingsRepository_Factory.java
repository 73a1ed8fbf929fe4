/*
 * Supplies AppSettingsRepository instances built around a single AppSettingsDao taken from the
 * stored provider. get resolves the provider and passes the DAO to newInstance, so every call
 * creates a new repository.
 */
package com.torlenor.wardrobe.data.repository;

import com.torlenor.wardrobe.data.dao.AppSettingsDao;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppSettingsRepository_Factory implements Factory<AppSettingsRepository> {
  private final Provider<AppSettingsDao> appSettingsDaoProvider;

  public AppSettingsRepository_Factory(Provider<AppSettingsDao> appSettingsDaoProvider) {
    this.appSettingsDaoProvider = appSettingsDaoProvider;
  }

  // Resolves the DAO provider again on each call. Whether the same DAO comes back depends on how
  // that provider is scoped.
  @Override
  public AppSettingsRepository get() {
    return newInstance(appSettingsDaoProvider.get());
  }

  public static AppSettingsRepository_Factory create(
      Provider<AppSettingsDao> appSettingsDaoProvider) {
    return new AppSettingsRepository_Factory(appSettingsDaoProvider);
  }

  public static AppSettingsRepository newInstance(AppSettingsDao appSettingsDao) {
    return new AppSettingsRepository(appSettingsDao);
  }
}
