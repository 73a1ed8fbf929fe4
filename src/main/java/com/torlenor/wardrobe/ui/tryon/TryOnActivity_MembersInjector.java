/*
 * Fills the five injected fields of a TryOnActivity: the try-on repository, history store, item
 * repository, preference manager and active task store. The constructor only stores one provider
 * per field. Each injectMembers call reads every provider once and hands the result to a static
 * setter. The setters assign the activity's fields directly, so those fields must stay visible
 * within this package. Because the setters are static, other code can also fill a single field
 * without building this injector.
 */
package com.torlenor.wardrobe.ui.tryon;

import com.torlenor.wardrobe.data.prefs.PreferenceManager;
import com.torlenor.wardrobe.data.repository.ItemRepository;
import com.torlenor.wardrobe.data.repository.tryon.TryOnRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TryOnActivity_MembersInjector implements MembersInjector<TryOnActivity> {
  private final Provider<TryOnRepository> tryOnRepositoryProvider;

  private final Provider<TryOnHistoryStore> historyStoreProvider;

  private final Provider<ItemRepository> itemRepositoryProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<TryOnActiveTaskStore> activeTaskStoreProvider;

  public TryOnActivity_MembersInjector(Provider<TryOnRepository> tryOnRepositoryProvider,
      Provider<TryOnHistoryStore> historyStoreProvider,
      Provider<ItemRepository> itemRepositoryProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<TryOnActiveTaskStore> activeTaskStoreProvider) {
    this.tryOnRepositoryProvider = tryOnRepositoryProvider;
    this.historyStoreProvider = historyStoreProvider;
    this.itemRepositoryProvider = itemRepositoryProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.activeTaskStoreProvider = activeTaskStoreProvider;
  }

  public static MembersInjector<TryOnActivity> create(
      Provider<TryOnRepository> tryOnRepositoryProvider,
      Provider<TryOnHistoryStore> historyStoreProvider,
      Provider<ItemRepository> itemRepositoryProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<TryOnActiveTaskStore> activeTaskStoreProvider) {
    return new TryOnActivity_MembersInjector(tryOnRepositoryProvider, historyStoreProvider, itemRepositoryProvider, preferenceManagerProvider, activeTaskStoreProvider);
  }

  /**
   * Runs the setters in a fixed order, so a provider that fails leaves the fields after it unset.
   * The activity should not read these fields before this call returns.
   */
  @Override
  public void injectMembers(TryOnActivity instance) {
    // Each call takes a fresh value from each provider, so calling injectMembers twice may replace
    // the fields with different objects, depending on the providers' scopes.
    injectTryOnRepository(instance, tryOnRepositoryProvider.get());
    injectHistoryStore(instance, historyStoreProvider.get());
    injectItemRepository(instance, itemRepositoryProvider.get());
    injectPreferenceManager(instance, preferenceManagerProvider.get());
    injectActiveTaskStore(instance, activeTaskStoreProvider.get());
  }

  public static void injectTryOnRepository(TryOnActivity instance,
      TryOnRepository tryOnRepository) {
    // Plain field assignment with no null check; whatever the provider returned is stored as is.
    instance.tryOnRepository = tryOnRepository;
  }

  public static void injectHistoryStore(TryOnActivity instance, TryOnHistoryStore historyStore) {
    instance.historyStore = historyStore;
  }

  public static void injectItemRepository(TryOnActivity instance, ItemRepository itemRepository) {
    instance.itemRepository = itemRepository;
  }

  public static void injectPreferenceManager(TryOnActivity instance,
      PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }

  public static void injectActiveTaskStore(TryOnActivity instance,
      TryOnActiveTaskStore activeTaskStore) {
    instance.activeTaskStore = activeTaskStore;
  }
}
