/*
 * Creates RandomMatchRuleEditViewModel instances from a Context, a WardrobeManager and a
 * MatchRuleRepository provider. The constructor and create store the providers. get resolves all
 * three and forwards the values to the static newInstance, which calls the view model's
 * constructor.
 */
package com.torlenor.wardrobe.ui.randommatch;

import android.content.Context;

import com.torlenor.wardrobe.data.repository.MatchRuleRepository;
import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RandomMatchRuleEditViewModel_Factory implements Factory<RandomMatchRuleEditViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<WardrobeManager> wardrobeManagerProvider;

  private final Provider<MatchRuleRepository> matchRuleRepositoryProvider;

  public RandomMatchRuleEditViewModel_Factory(Provider<Context> contextProvider,
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<MatchRuleRepository> matchRuleRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.wardrobeManagerProvider = wardrobeManagerProvider;
    this.matchRuleRepositoryProvider = matchRuleRepositoryProvider;
  }

  @Override
  public RandomMatchRuleEditViewModel get() {
    // A fresh view model on each call; the context is resolved first, then the wardrobe manager,
    // then the match rule repository.
    return newInstance(contextProvider.get(), wardrobeManagerProvider.get(), matchRuleRepositoryProvider.get());
  }

  public static RandomMatchRuleEditViewModel_Factory create(Provider<Context> contextProvider,
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<MatchRuleRepository> matchRuleRepositoryProvider) {
    return new RandomMatchRuleEditViewModel_Factory(contextProvider, wardrobeManagerProvider, matchRuleRepositoryProvider);
  }

  /**
   * Lets a caller that already holds the three dependencies build the view model directly, with no
   * providers involved.
   */
  public static RandomMatchRuleEditViewModel newInstance(Context context,
      WardrobeManager wardrobeManager, MatchRuleRepository matchRuleRepository) {
    return new RandomMatchRuleEditViewModel(context, wardrobeManager, matchRuleRepository);
  }
}
