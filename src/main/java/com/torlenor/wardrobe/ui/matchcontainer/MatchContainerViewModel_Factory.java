/*
 * Builds MatchContainerViewModel instances for Dagger from eleven Providers, one for each
 * constructor argument. The constructor and create() only store the providers and resolve none of
 * them. get() resolves every provider at call time and passes the results to newInstance, which
 * calls the view model constructor. Because the factory holds providers rather than values, each
 * get() yields a new view model and queries every dependency afresh. The providers' own scoping,
 * not this factory, decides whether those dependencies are shared. The parameter lists of the
 * constructor, create() and newInstance keep the same order as the view model constructor.
 */
package com.torlenor.wardrobe.ui.matchcontainer;

import android.content.Context;

import com.torlenor.wardrobe.data.dao.MatchItemDao;
import com.torlenor.wardrobe.data.dao.OccassionDao;
import com.torlenor.wardrobe.data.dao.WearLogDao;
import com.torlenor.wardrobe.data.prefs.PreferenceManager;
import com.torlenor.wardrobe.data.repository.MatchItemRepository;
import com.torlenor.wardrobe.data.repository.WearLogRepository;
import com.torlenor.wardrobe.data.repository.membership.MembershipQuotaGate;
import com.torlenor.wardrobe.manager.RefreshEventManager;
import com.torlenor.wardrobe.manager.WardrobeManager;
import com.torlenor.wardrobe.utils.MatchDataConverter;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MatchContainerViewModel_Factory implements Factory<MatchContainerViewModel> {
  /**
   * Each field holds a Provider rather than the dependency itself, so no dependency is resolved
   * until get() is called.
   */
  private final Provider<Context> contextProvider;

  private final Provider<MatchItemDao> matchItemDaoProvider;

  private final Provider<WearLogDao> wearLogDaoProvider;

  private final Provider<OccassionDao> occassionDaoProvider;

  private final Provider<MatchDataConverter> matchDataConverterProvider;

  private final Provider<WardrobeManager> wardrobeManagerProvider;

  private final Provider<RefreshEventManager> refreshEventManagerProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<WearLogRepository> wearLogRepositoryProvider;

  private final Provider<MatchItemRepository> matchItemRepositoryProvider;

  private final Provider<MembershipQuotaGate> membershipQuotaGateProvider;

  public MatchContainerViewModel_Factory(Provider<Context> contextProvider,
      Provider<MatchItemDao> matchItemDaoProvider, Provider<WearLogDao> wearLogDaoProvider,
      Provider<OccassionDao> occassionDaoProvider,
      Provider<MatchDataConverter> matchDataConverterProvider,
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<RefreshEventManager> refreshEventManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<WearLogRepository> wearLogRepositoryProvider,
      Provider<MatchItemRepository> matchItemRepositoryProvider,
      Provider<MembershipQuotaGate> membershipQuotaGateProvider) {
    this.contextProvider = contextProvider;
    this.matchItemDaoProvider = matchItemDaoProvider;
    this.wearLogDaoProvider = wearLogDaoProvider;
    this.occassionDaoProvider = occassionDaoProvider;
    this.matchDataConverterProvider = matchDataConverterProvider;
    this.wardrobeManagerProvider = wardrobeManagerProvider;
    this.refreshEventManagerProvider = refreshEventManagerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.wearLogRepositoryProvider = wearLogRepositoryProvider;
    this.matchItemRepositoryProvider = matchItemRepositoryProvider;
    this.membershipQuotaGateProvider = membershipQuotaGateProvider;
  }

  @Override
  public MatchContainerViewModel get() {
    // Providers are resolved left to right in constructor order. If any of them throws, the ones
    // after it are not queried, no view model is built and the exception propagates to the caller.
    return newInstance(contextProvider.get(), matchItemDaoProvider.get(), wearLogDaoProvider.get(), occassionDaoProvider.get(), matchDataConverterProvider.get(), wardrobeManagerProvider.get(), refreshEventManagerProvider.get(), preferenceManagerProvider.get(), wearLogRepositoryProvider.get(), matchItemRepositoryProvider.get(), membershipQuotaGateProvider.get());
  }

  /**
   * Has the same effect as the constructor: the eleven providers are stored and none of them is
   * resolved here.
   */
  public static MatchContainerViewModel_Factory create(Provider<Context> contextProvider,
      Provider<MatchItemDao> matchItemDaoProvider, Provider<WearLogDao> wearLogDaoProvider,
      Provider<OccassionDao> occassionDaoProvider,
      Provider<MatchDataConverter> matchDataConverterProvider,
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<RefreshEventManager> refreshEventManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<WearLogRepository> wearLogRepositoryProvider,
      Provider<MatchItemRepository> matchItemRepositoryProvider,
      Provider<MembershipQuotaGate> membershipQuotaGateProvider) {
    return new MatchContainerViewModel_Factory(contextProvider, matchItemDaoProvider, wearLogDaoProvider, occassionDaoProvider, matchDataConverterProvider, wardrobeManagerProvider, refreshEventManagerProvider, preferenceManagerProvider, wearLogRepositoryProvider, matchItemRepositoryProvider, membershipQuotaGateProvider);
  }

  /**
   * Builds a view model from dependencies that are already resolved, bypassing the providers.
   * get() routes through it, and it can be called directly with plain instances.
   */
  public static MatchContainerViewModel newInstance(Context context, MatchItemDao matchItemDao,
      WearLogDao wearLogDao, OccassionDao occassionDao, MatchDataConverter matchDataConverter,
      WardrobeManager wardrobeManager, RefreshEventManager refreshEventManager,
      PreferenceManager preferenceManager, WearLogRepository wearLogRepository,
      MatchItemRepository matchItemRepository, MembershipQuotaGate membershipQuotaGate) {
    return new MatchContainerViewModel(context, matchItemDao, wearLogDao, occassionDao, matchDataConverter, wardrobeManager, refreshEventManager, preferenceManager, wearLogRepository, matchItemRepository, membershipQuotaGate);
  }
}
