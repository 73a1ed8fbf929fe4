/*
 * Builds WardrobeSearchViewModel instances for Dagger from five providers, one for each
 * constructor argument. The constructor and create only store the providers and call none of them.
 * Each get call then pulls a value from every provider in order and passes the values to
 * newInstance, which calls the view model's constructor. Whether those values are fresh or shared
 * depends on how each provider is scoped.
 */
package com.torlenor.wardrobe.ui.wardrobesearch;

import android.content.Context;

import com.torlenor.wardrobe.data.prefs.PreferenceManager;
import com.torlenor.wardrobe.data.repository.ItemRepository;
import com.torlenor.wardrobe.data.repository.MatchItemRepository;
import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WardrobeSearchViewModel_Factory implements Factory<WardrobeSearchViewModel> {
  /**
   * The provider is kept rather than resolved, so the Context is looked up only when get runs.
   */
  private final Provider<Context> contextProvider;

  private final Provider<ItemRepository> itemRepositoryProvider;

  private final Provider<MatchItemRepository> matchItemRepositoryProvider;

  private final Provider<WardrobeManager> wardrobeManagerProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  public WardrobeSearchViewModel_Factory(Provider<Context> contextProvider,
      Provider<ItemRepository> itemRepositoryProvider,
      Provider<MatchItemRepository> matchItemRepositoryProvider,
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    this.contextProvider = contextProvider;
    this.itemRepositoryProvider = itemRepositoryProvider;
    this.matchItemRepositoryProvider = matchItemRepositoryProvider;
    this.wardrobeManagerProvider = wardrobeManagerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  @Override
  public WardrobeSearchViewModel get() {
    // Resolves all five providers on every call, so each get returns a new view model. The
    // argument order here must match the constructor's parameter order.
    return newInstance(contextProvider.get(), itemRepositoryProvider.get(), matchItemRepositoryProvider.get(), wardrobeManagerProvider.get(), preferenceManagerProvider.get());
  }

  /**
   * Static equivalent of the constructor: it wraps the providers without resolving any of them.
   */
  public static WardrobeSearchViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ItemRepository> itemRepositoryProvider,
      Provider<MatchItemRepository> matchItemRepositoryProvider,
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    return new WardrobeSearchViewModel_Factory(contextProvider, itemRepositoryProvider, matchItemRepositoryProvider, wardrobeManagerProvider, preferenceManagerProvider);
  }

  /**
   * Constructs the view model directly, without providers, for callers that already hold the
   * dependencies.
   */
  public static WardrobeSearchViewModel newInstance(Context context,
      ItemRepository itemRepository, MatchItemRepository matchItemRepository,
      WardrobeManager wardrobeManager, PreferenceManager preferenceManager) {
    return new WardrobeSearchViewModel(context, itemRepository, matchItemRepository, wardrobeManager, preferenceManager);
  }
}
