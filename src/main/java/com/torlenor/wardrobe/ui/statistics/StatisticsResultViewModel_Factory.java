/*
 * Builds StatisticsResultViewModel instances for Dagger from three providers: an ItemRepository, a
 * WardrobeManager and a Context. get() pulls one value from each and passes them to newInstance,
 * which calls the view model constructor, while create() just wraps the providers in a new
 * factory.
 */
package com.torlenor.wardrobe.ui.statistics;

import android.content.Context;

import com.torlenor.wardrobe.data.repository.ItemRepository;
import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StatisticsResultViewModel_Factory implements Factory<StatisticsResultViewModel> {
  /**
   * The three providers are kept in the same order as the view model constructor takes its
   * arguments.
   */
  private final Provider<ItemRepository> itemRepositoryProvider;

  private final Provider<WardrobeManager> wardrobeManagerProvider;

  private final Provider<Context> contextProvider;

  public StatisticsResultViewModel_Factory(Provider<ItemRepository> itemRepositoryProvider,
      Provider<WardrobeManager> wardrobeManagerProvider, Provider<Context> contextProvider) {
    this.itemRepositoryProvider = itemRepositoryProvider;
    this.wardrobeManagerProvider = wardrobeManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public StatisticsResultViewModel get() {
    // Each get() call builds a new view model, and the argument order must match newInstance:
    // repository, then manager, then context.
    return newInstance(itemRepositoryProvider.get(), wardrobeManagerProvider.get(), contextProvider.get());
  }

  public static StatisticsResultViewModel_Factory create(
      Provider<ItemRepository> itemRepositoryProvider,
      Provider<WardrobeManager> wardrobeManagerProvider, Provider<Context> contextProvider) {
    return new StatisticsResultViewModel_Factory(itemRepositoryProvider, wardrobeManagerProvider, contextProvider);
  }

  public static StatisticsResultViewModel newInstance(ItemRepository itemRepository,
      WardrobeManager wardrobeManager, Context context) {
    return new StatisticsResultViewModel(itemRepository, wardrobeManager, context);
  }
}
