/*
 * Builds ItemDetailViewModel instances from a Context provider and an ItemRepository provider,
 * either through get or directly through newInstance.
 */
package com.torlenor.wardrobe.ui.itemdetail;

import android.content.Context;

import com.torlenor.wardrobe.data.repository.ItemRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ItemDetailViewModel_Factory implements Factory<ItemDetailViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ItemRepository> itemRepositoryProvider;

  public ItemDetailViewModel_Factory(Provider<Context> contextProvider,
      Provider<ItemRepository> itemRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.itemRepositoryProvider = itemRepositoryProvider;
  }

  @Override
  public ItemDetailViewModel get() {
    // Each call to get builds a new view model and fetches both dependencies from their providers
    // again, context first and then the repository.
    return newInstance(contextProvider.get(), itemRepositoryProvider.get());
  }

  public static ItemDetailViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ItemRepository> itemRepositoryProvider) {
    return new ItemDetailViewModel_Factory(contextProvider, itemRepositoryProvider);
  }

  /**
   * Builds the view model from values the caller already holds, skipping the providers.
   */
  public static ItemDetailViewModel newInstance(Context context, ItemRepository itemRepository) {
    return new ItemDetailViewModel(context, itemRepository);
  }
}
