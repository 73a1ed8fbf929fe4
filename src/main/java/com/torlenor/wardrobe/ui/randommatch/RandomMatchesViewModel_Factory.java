/*
 * Creates RandomMatchesViewModel instances from two providers, one for a Context and one for a
 * MatchRuleRepository. get resolves both and forwards them to the static newInstance, which calls
 * the constructor. create only stores the providers.
 */
package com.torlenor.wardrobe.ui.randommatch;

import android.content.Context;

import com.torlenor.wardrobe.data.repository.MatchRuleRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RandomMatchesViewModel_Factory implements Factory<RandomMatchesViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<MatchRuleRepository> matchRuleRepositoryProvider;

  public RandomMatchesViewModel_Factory(Provider<Context> contextProvider,
      Provider<MatchRuleRepository> matchRuleRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.matchRuleRepositoryProvider = matchRuleRepositoryProvider;
  }

  @Override
  public RandomMatchesViewModel get() {
    // Each call builds a new view model; the context provider is queried before the repository
    // provider.
    return newInstance(contextProvider.get(), matchRuleRepositoryProvider.get());
  }

  public static RandomMatchesViewModel_Factory create(Provider<Context> contextProvider,
      Provider<MatchRuleRepository> matchRuleRepositoryProvider) {
    return new RandomMatchesViewModel_Factory(contextProvider, matchRuleRepositoryProvider);
  }

  /**
   * Lets a caller build the view model from concrete dependencies without providers.
   */
  public static RandomMatchesViewModel newInstance(Context context,
      MatchRuleRepository matchRuleRepository) {
    return new RandomMatchesViewModel(context, matchRuleRepository);
  }
}
