/*
 * Creates CalendarViewModel instances from seven dependencies: a Context, five repositories for
 * wear logs, items, match items, calendar extras and weather, and a PreferenceManager. Each
 * dependency is held as a provider. On every call, get asks each provider and hands the results to
 * newInstance, which runs the constructor. create and the constructor take the providers in the
 * same order, and newInstance passes its arguments to CalendarViewModel in that order too.
 */
package com.torlenor.wardrobe.ui.calendar;

import android.content.Context;

import com.torlenor.wardrobe.data.prefs.PreferenceManager;
import com.torlenor.wardrobe.data.repository.CalendarExtrasRepository;
import com.torlenor.wardrobe.data.repository.ItemRepository;
import com.torlenor.wardrobe.data.repository.MatchItemRepository;
import com.torlenor.wardrobe.data.repository.WearLogRepository;
import com.torlenor.wardrobe.data.repository.WeatherRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CalendarViewModel_Factory implements Factory<CalendarViewModel> {
  /**
   * Providers are kept instead of values, so each get call obtains its dependencies at the moment
   * it runs.
   */
  private final Provider<Context> contextProvider;

  private final Provider<WearLogRepository> wearLogRepositoryProvider;

  private final Provider<ItemRepository> itemRepositoryProvider;

  private final Provider<MatchItemRepository> matchItemRepositoryProvider;

  private final Provider<CalendarExtrasRepository> calendarExtrasRepositoryProvider;

  private final Provider<WeatherRepository> weatherRepositoryProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  public CalendarViewModel_Factory(Provider<Context> contextProvider,
      Provider<WearLogRepository> wearLogRepositoryProvider,
      Provider<ItemRepository> itemRepositoryProvider,
      Provider<MatchItemRepository> matchItemRepositoryProvider,
      Provider<CalendarExtrasRepository> calendarExtrasRepositoryProvider,
      Provider<WeatherRepository> weatherRepositoryProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    this.contextProvider = contextProvider;
    this.wearLogRepositoryProvider = wearLogRepositoryProvider;
    this.itemRepositoryProvider = itemRepositoryProvider;
    this.matchItemRepositoryProvider = matchItemRepositoryProvider;
    this.calendarExtrasRepositoryProvider = calendarExtrasRepositoryProvider;
    this.weatherRepositoryProvider = weatherRepositoryProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  /**
   * Provider calls run left to right in argument order; if one throws, no view model is built and
   * the later providers are not asked.
   */
  @Override
  public CalendarViewModel get() {
    return newInstance(contextProvider.get(), wearLogRepositoryProvider.get(), itemRepositoryProvider.get(), matchItemRepositoryProvider.get(), calendarExtrasRepositoryProvider.get(), weatherRepositoryProvider.get(), preferenceManagerProvider.get());
  }

  public static CalendarViewModel_Factory create(Provider<Context> contextProvider,
      Provider<WearLogRepository> wearLogRepositoryProvider,
      Provider<ItemRepository> itemRepositoryProvider,
      Provider<MatchItemRepository> matchItemRepositoryProvider,
      Provider<CalendarExtrasRepository> calendarExtrasRepositoryProvider,
      Provider<WeatherRepository> weatherRepositoryProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    return new CalendarViewModel_Factory(contextProvider, wearLogRepositoryProvider, itemRepositoryProvider, matchItemRepositoryProvider, calendarExtrasRepositoryProvider, weatherRepositoryProvider, preferenceManagerProvider);
  }

  /**
   * Parameter order must match CalendarViewModel's constructor exactly. All seven types differ, so
   * a swapped pair fails to compile, but any reordering here must also be made in get. For
   * example, an eighth dependency needs a new field, a new constructor parameter and a new create
   * parameter, plus a new argument both in get and in this call.
   */
  public static CalendarViewModel newInstance(Context context, WearLogRepository wearLogRepository,
      ItemRepository itemRepository, MatchItemRepository matchItemRepository,
      CalendarExtrasRepository calendarExtrasRepository, WeatherRepository weatherRepository,
      PreferenceManager preferenceManager) {
    return new CalendarViewModel(context, wearLogRepository, itemRepository, matchItemRepository, calendarExtrasRepository, weatherRepository, preferenceManager);
  }
}
