/*
 * Builds MatchSelectionViewModel instances for Dagger. get() resolves a MatchItemDao, an
 * OccassionDao and a Context from the stored Providers and passes them to newInstance, which calls
 * the constructor. create wraps the three Providers, while newInstance lets callers supply the
 * dependencies directly.
 */
package com.torlenor.wardrobe.ui.match;

import android.content.Context;

import com.torlenor.wardrobe.data.dao.MatchItemDao;
import com.torlenor.wardrobe.data.dao.OccassionDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MatchSelectionViewModel_Factory implements Factory<MatchSelectionViewModel> {
  private final Provider<MatchItemDao> matchItemDaoProvider;

  private final Provider<OccassionDao> occasionDaoProvider;

  private final Provider<Context> contextProvider;

  public MatchSelectionViewModel_Factory(Provider<MatchItemDao> matchItemDaoProvider,
      Provider<OccassionDao> occasionDaoProvider, Provider<Context> contextProvider) {
    this.matchItemDaoProvider = matchItemDaoProvider;
    this.occasionDaoProvider = occasionDaoProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public MatchSelectionViewModel get() {
    // Resolves the Providers in constructor argument order on every call, and each call constructs
    // a new view model. Nothing is cached by this factory.
    return newInstance(matchItemDaoProvider.get(), occasionDaoProvider.get(), contextProvider.get());
  }

  public static MatchSelectionViewModel_Factory create(
      Provider<MatchItemDao> matchItemDaoProvider, Provider<OccassionDao> occasionDaoProvider,
      Provider<Context> contextProvider) {
    return new MatchSelectionViewModel_Factory(matchItemDaoProvider, occasionDaoProvider, contextProvider);
  }

  public static MatchSelectionViewModel newInstance(MatchItemDao matchItemDao,
      OccassionDao occasionDao, Context context) {
    return new MatchSelectionViewModel(matchItemDao, occasionDao, context);
  }
}
