/*
 * Fills three fields of a SettingsFragment for Dagger: a PreferenceManager, a WeatherRepository
 * and a RefreshEventManager. The constructor and create only store one provider per field.
 * injectMembers resolves each provider and hands the value to a matching static setter, which
 * writes the field directly. Each setter can also be called on its own with a ready value.
 */
package com.torlenor.wardrobe.ui.settings;

import com.torlenor.wardrobe.data.prefs.PreferenceManager;
import com.torlenor.wardrobe.data.repository.WeatherRepository;
import com.torlenor.wardrobe.manager.RefreshEventManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SettingsFragment_MembersInjector implements MembersInjector<SettingsFragment> {
  // The injector keeps providers rather than resolved values, so every injectMembers call asks
  // them again. One injector can serve many fragment instances.
  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<WeatherRepository> weatherRepositoryProvider;

  private final Provider<RefreshEventManager> refreshEventManagerProvider;

  public SettingsFragment_MembersInjector(
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<WeatherRepository> weatherRepositoryProvider,
      Provider<RefreshEventManager> refreshEventManagerProvider) {
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.weatherRepositoryProvider = weatherRepositoryProvider;
    this.refreshEventManagerProvider = refreshEventManagerProvider;
  }

  public static MembersInjector<SettingsFragment> create(
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<WeatherRepository> weatherRepositoryProvider,
      Provider<RefreshEventManager> refreshEventManagerProvider) {
    return new SettingsFragment_MembersInjector(preferenceManagerProvider, weatherRepositoryProvider, refreshEventManagerProvider);
  }

  @Override
  public void injectMembers(SettingsFragment instance) {
    // Fields are set in the order preferences, weather, refresh. If a later provider throws, the
    // fields before it are already assigned and the rest keep their old values.
    injectPreferenceManager(instance, preferenceManagerProvider.get());
    injectWeatherRepository(instance, weatherRepositoryProvider.get());
    injectRefreshEventManager(instance, refreshEventManagerProvider.get());
  }

  public static void injectPreferenceManager(SettingsFragment instance,
      PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }

  public static void injectWeatherRepository(SettingsFragment instance,
      WeatherRepository weatherRepository) {
    // The setter writes whatever it is given. Calling it again replaces the earlier repository.
    instance.weatherRepository = weatherRepository;
  }

  public static void injectRefreshEventManager(SettingsFragment instance,
      RefreshEventManager refreshEventManager) {
    instance.refreshEventManager = refreshEventManager;
  }
}
