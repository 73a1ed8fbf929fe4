/*
 * Fills CalendarFragment's refreshEventManager and matchItemDao fields from two providers held
 * since construction. injectMembers fetches each dependency and assigns it through a static
 * setter, which callers may also use on their own.
 */
package com.torlenor.wardrobe.ui.calendar;

import com.torlenor.wardrobe.data.dao.MatchItemDao;
import com.torlenor.wardrobe.manager.RefreshEventManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CalendarFragment_MembersInjector implements MembersInjector<CalendarFragment> {
  private final Provider<RefreshEventManager> refreshEventManagerProvider;

  private final Provider<MatchItemDao> matchItemDaoProvider;

  public CalendarFragment_MembersInjector(
      Provider<RefreshEventManager> refreshEventManagerProvider,
      Provider<MatchItemDao> matchItemDaoProvider) {
    this.refreshEventManagerProvider = refreshEventManagerProvider;
    this.matchItemDaoProvider = matchItemDaoProvider;
  }

  public static MembersInjector<CalendarFragment> create(
      Provider<RefreshEventManager> refreshEventManagerProvider,
      Provider<MatchItemDao> matchItemDaoProvider) {
    return new CalendarFragment_MembersInjector(refreshEventManagerProvider, matchItemDaoProvider);
  }

  @Override
  public void injectMembers(CalendarFragment instance) {
    // Sets refreshEventManager before matchItemDao, so the refresh-event provider is asked first;
    // neither setter depends on the other.
    injectRefreshEventManager(instance, refreshEventManagerProvider.get());
    injectMatchItemDao(instance, matchItemDaoProvider.get());
  }

  /**
   * Both setters assign the field directly, so the fields must stay non-private within the
   * package; null values are stored unchanged.
   */
  public static void injectRefreshEventManager(CalendarFragment instance,
      RefreshEventManager refreshEventManager) {
    instance.refreshEventManager = refreshEventManager;
  }

  public static void injectMatchItemDao(CalendarFragment instance, MatchItemDao matchItemDao) {
    instance.matchItemDao = matchItemDao;
  }
}
