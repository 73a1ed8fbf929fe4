/*
 * Fills two fields of a RelatedMatchesFragment for Dagger: a RefreshEventManager and a
 * MatchItemDao. The constructor and create only store one provider per field. injectMembers asks
 * each provider for a value and passes it to a static setter for that field. Each setter can also
 * be called on its own with a ready value.
 */
package com.torlenor.wardrobe.ui.relatedmatches;

import com.torlenor.wardrobe.data.dao.MatchItemDao;
import com.torlenor.wardrobe.manager.RefreshEventManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class RelatedMatchesFragment_MembersInjector implements MembersInjector<RelatedMatchesFragment> {
  private final Provider<RefreshEventManager> refreshEventManagerProvider;

  private final Provider<MatchItemDao> matchItemDaoProvider;

  public RelatedMatchesFragment_MembersInjector(
      Provider<RefreshEventManager> refreshEventManagerProvider,
      Provider<MatchItemDao> matchItemDaoProvider) {
    this.refreshEventManagerProvider = refreshEventManagerProvider;
    this.matchItemDaoProvider = matchItemDaoProvider;
  }

  public static MembersInjector<RelatedMatchesFragment> create(
      Provider<RefreshEventManager> refreshEventManagerProvider,
      Provider<MatchItemDao> matchItemDaoProvider) {
    return new RelatedMatchesFragment_MembersInjector(refreshEventManagerProvider, matchItemDaoProvider);
  }

  @Override
  public void injectMembers(RelatedMatchesFragment instance) {
    // The refresh manager is fetched and assigned before the DAO. If the DAO provider throws, the
    // refresh manager field is already set.
    injectRefreshEventManager(instance, refreshEventManagerProvider.get());
    injectMatchItemDao(instance, matchItemDaoProvider.get());
  }

  public static void injectRefreshEventManager(RelatedMatchesFragment instance,
      RefreshEventManager refreshEventManager) {
    // Overwrites any earlier value, so calling injectMembers again replaces both fields with
    // whatever the providers return then.
    instance.refreshEventManager = refreshEventManager;
  }

  public static void injectMatchItemDao(RelatedMatchesFragment instance, MatchItemDao matchItemDao) {
    instance.matchItemDao = matchItemDao;
  }
}
