/*
 * Fills the two injected fields of a TryOnHistoryActivity, the history store and the item
 * repository. Each injectMembers call reads both providers once and passes the values to static
 * setters, which assign the activity's package-visible fields directly. The activity has no
 * repository or preference fields to fill, unlike TryOnActivity.
 */
package com.torlenor.wardrobe.ui.tryon;

import com.torlenor.wardrobe.data.repository.ItemRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TryOnHistoryActivity_MembersInjector implements MembersInjector<TryOnHistoryActivity> {
  private final Provider<TryOnHistoryStore> historyStoreProvider;

  private final Provider<ItemRepository> itemRepositoryProvider;

  public TryOnHistoryActivity_MembersInjector(Provider<TryOnHistoryStore> historyStoreProvider,
      Provider<ItemRepository> itemRepositoryProvider) {
    this.historyStoreProvider = historyStoreProvider;
    this.itemRepositoryProvider = itemRepositoryProvider;
  }

  public static MembersInjector<TryOnHistoryActivity> create(
      Provider<TryOnHistoryStore> historyStoreProvider,
      Provider<ItemRepository> itemRepositoryProvider) {
    return new TryOnHistoryActivity_MembersInjector(historyStoreProvider, itemRepositoryProvider);
  }

  /**
   * History store is set before the item repository; if the first provider throws, neither field
   * is assigned.
   */
  @Override
  public void injectMembers(TryOnHistoryActivity instance) {
    injectHistoryStore(instance, historyStoreProvider.get());
    injectItemRepository(instance, itemRepositoryProvider.get());
  }

  public static void injectHistoryStore(TryOnHistoryActivity instance,
      TryOnHistoryStore historyStore) {
    instance.historyStore = historyStore;
  }

  public static void injectItemRepository(TryOnHistoryActivity instance,
      ItemRepository itemRepository) {
    instance.itemRepository = itemRepository;
  }
}
