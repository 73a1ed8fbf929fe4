/*
 * Builds MatchOverviewViewModel instances for Dagger from eight Providers, one for each
 * constructor argument. Construction stores the providers without resolving them. get() resolves
 * all eight in constructor order and passes them to newInstance, which calls the view model
 * constructor. Every get() yields a new view model, and whether its dependencies are shared
 * between view models is decided by the providers' own scoping.
 */
package com.torlenor.wardrobe.ui.matchoverview;

import android.content.Context;

import com.torlenor.wardrobe.data.dao.OccassionDao;
import com.torlenor.wardrobe.data.filterconfig.ItemFilterTypeConfigManager;
import com.torlenor.wardrobe.data.prefs.PreferenceManager;
import com.torlenor.wardrobe.data.repository.FilterRepository;
import com.torlenor.wardrobe.data.repository.MatchItemRepository;
import com.torlenor.wardrobe.manager.RefreshEventManager;
import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MatchOverviewViewModel_Factory implements Factory<MatchOverviewViewModel> {
  /**
   * Providers are kept instead of values, so resolution waits until each get() call.
   */
  private final Provider<Context> contextProvider;

  private final Provider<MatchItemRepository> matchItemRepositoryProvider;

  private final Provider<FilterRepository> filterRepositoryProvider;

  private final Provider<WardrobeManager> wardrobeManagerProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<OccassionDao> occassionDaoProvider;

  private final Provider<RefreshEventManager> refreshEventManagerProvider;

  private final Provider<ItemFilterTypeConfigManager> filterTypeConfigManagerProvider;

  public MatchOverviewViewModel_Factory(Provider<Context> contextProvider,
      Provider<MatchItemRepository> matchItemRepositoryProvider,
      Provider<FilterRepository> filterRepositoryProvider,
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<OccassionDao> occassionDaoProvider,
      Provider<RefreshEventManager> refreshEventManagerProvider,
      Provider<ItemFilterTypeConfigManager> filterTypeConfigManagerProvider) {
    this.contextProvider = contextProvider;
    this.matchItemRepositoryProvider = matchItemRepositoryProvider;
    this.filterRepositoryProvider = filterRepositoryProvider;
    this.wardrobeManagerProvider = wardrobeManagerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.occassionDaoProvider = occassionDaoProvider;
    this.refreshEventManagerProvider = refreshEventManagerProvider;
    this.filterTypeConfigManagerProvider = filterTypeConfigManagerProvider;
  }

  @Override
  public MatchOverviewViewModel get() {
    // A provider that throws aborts the call before any view model is built, and the providers
    // after it in the list are then not queried.
    return newInstance(contextProvider.get(), matchItemRepositoryProvider.get(), filterRepositoryProvider.get(), wardrobeManagerProvider.get(), preferenceManagerProvider.get(), occassionDaoProvider.get(), refreshEventManagerProvider.get(), filterTypeConfigManagerProvider.get());
  }

  /**
   * Has the same effect as the constructor: the eight providers are stored and none of them is
   * resolved here.
   */
  public static MatchOverviewViewModel_Factory create(Provider<Context> contextProvider,
      Provider<MatchItemRepository> matchItemRepositoryProvider,
      Provider<FilterRepository> filterRepositoryProvider,
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<OccassionDao> occassionDaoProvider,
      Provider<RefreshEventManager> refreshEventManagerProvider,
      Provider<ItemFilterTypeConfigManager> filterTypeConfigManagerProvider) {
    return new MatchOverviewViewModel_Factory(contextProvider, matchItemRepositoryProvider, filterRepositoryProvider, wardrobeManagerProvider, preferenceManagerProvider, occassionDaoProvider, refreshEventManagerProvider, filterTypeConfigManagerProvider);
  }

  /**
   * Takes resolved dependencies instead of providers, so it can build a view model from instances
   * already in hand. get() routes through it.
   */
  public static MatchOverviewViewModel newInstance(Context context,
      MatchItemRepository matchItemRepository, FilterRepository filterRepository,
      WardrobeManager wardrobeManager, PreferenceManager preferenceManager,
      OccassionDao occassionDao, RefreshEventManager refreshEventManager,
      ItemFilterTypeConfigManager filterTypeConfigManager) {
    return new MatchOverviewViewModel(context, matchItemRepository, filterRepository, wardrobeManager, preferenceManager, occassionDao, refreshEventManager, filterTypeConfigManager);
  }
}
