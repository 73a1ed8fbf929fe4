/*
 * Creates RandomMatchRulesViewModel instances from Context, WardrobeManager and
 * MatchRuleRepository providers kept in final fields. get resolves the three providers in that
 * order and passes the values to the static newInstance, which runs the view model's constructor.
 * create is a static alias for the constructor.
 */
package com.torlenor.wardrobe.ui.randommatch;

import android.content.Context;

import com.torlenor.wardrobe.data.repository.MatchRuleRepository;
import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RandomMatchRulesViewModel_Factory implements Factory<RandomMatchRulesViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<WardrobeManager> wardrobeManagerProvider;

  private final Provider<MatchRuleRepository> matchRuleRepositoryProvider;

  public RandomMatchRulesViewModel_Factory(Provider<Context> contextProvider,
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<MatchRuleRepository> matchRuleRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.wardrobeManagerProvider = wardrobeManagerProvider;
    this.matchRuleRepositoryProvider = matchRuleRepositoryProvider;
  }

  @Override
  public RandomMatchRulesViewModel get() {
    // No caching here: each call yields a new view model and queries all three providers again.
    return newInstance(contextProvider.get(), wardrobeManagerProvider.get(), matchRuleRepositoryProvider.get());
  }

  public static RandomMatchRulesViewModel_Factory create(Provider<Context> contextProvider,
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<MatchRuleRepository> matchRuleRepositoryProvider) {
    return new RandomMatchRulesViewModel_Factory(contextProvider, wardrobeManagerProvider, matchRuleRepositoryProvider);
  }

  /**
   * Parameters are forwarded unchanged and in the same order to the constructor.
   */
  public static RandomMatchRulesViewModel newInstance(Context context,
      WardrobeManager wardrobeManager, MatchRuleRepository matchRuleRepository) {
    return new RandomMatchRulesViewModel(context, wardrobeManager, matchRuleRepository);
  }
}
