/*
 * Builds MatchViewModel instances for Dagger from six Providers: an OptionsRepository, a
 * MatchItemDao, a WardrobeManager, a MatchItemRepository, a PreferenceManager and a Context.
 * create stores the Providers. get() resolves each one and passes the results to newInstance,
 * which calls the constructor. newInstance can also be called with instances supplied directly,
 * skipping the Providers.
 */
package com.torlenor.wardrobe.ui.match;

import android.content.Context;

import com.torlenor.wardrobe.data.dao.MatchItemDao;
import com.torlenor.wardrobe.data.prefs.PreferenceManager;
import com.torlenor.wardrobe.data.repository.MatchItemRepository;
import com.torlenor.wardrobe.data.repository.OptionsRepository;
import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MatchViewModel_Factory implements Factory<MatchViewModel> {
  private final Provider<OptionsRepository> optionsRepositoryProvider;

  private final Provider<MatchItemDao> matchItemDaoProvider;

  private final Provider<WardrobeManager> wardrobeManagerProvider;

  private final Provider<MatchItemRepository> matchItemRepositoryProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<Context> contextProvider;

  /**
   * The Providers are only stored here. None of them is called until get() runs.
   */
  public MatchViewModel_Factory(Provider<OptionsRepository> optionsRepositoryProvider,
      Provider<MatchItemDao> matchItemDaoProvider,
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<MatchItemRepository> matchItemRepositoryProvider,
      Provider<PreferenceManager> preferenceManagerProvider, Provider<Context> contextProvider) {
    this.optionsRepositoryProvider = optionsRepositoryProvider;
    this.matchItemDaoProvider = matchItemDaoProvider;
    this.wardrobeManagerProvider = wardrobeManagerProvider;
    this.matchItemRepositoryProvider = matchItemRepositoryProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public MatchViewModel get() {
    // Each call resolves all six Providers in constructor order and constructs a new
    // MatchViewModel, so this factory caches nothing. If a Provider throws, construction stops
    // before the constructor is reached.
    return newInstance(optionsRepositoryProvider.get(), matchItemDaoProvider.get(), wardrobeManagerProvider.get(), matchItemRepositoryProvider.get(), preferenceManagerProvider.get(), contextProvider.get());
  }

  public static MatchViewModel_Factory create(
      Provider<OptionsRepository> optionsRepositoryProvider,
      Provider<MatchItemDao> matchItemDaoProvider,
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<MatchItemRepository> matchItemRepositoryProvider,
      Provider<PreferenceManager> preferenceManagerProvider, Provider<Context> contextProvider) {
    return new MatchViewModel_Factory(optionsRepositoryProvider, matchItemDaoProvider, wardrobeManagerProvider, matchItemRepositoryProvider, preferenceManagerProvider, contextProvider);
  }

  /**
   * Argument order mirrors the MatchViewModel constructor. Because all six parameter types differ,
   * a mismatch fails to compile rather than wiring the wrong object.
   */
  public static MatchViewModel newInstance(OptionsRepository optionsRepository,
      MatchItemDao matchItemDao, WardrobeManager wardrobeManager,
      MatchItemRepository matchItemRepository, PreferenceManager preferenceManager,
      Context context) {
    return new MatchViewModel(optionsRepository, matchItemDao, wardrobeManager, matchItemRepository, preferenceManager, context);
  }
}
