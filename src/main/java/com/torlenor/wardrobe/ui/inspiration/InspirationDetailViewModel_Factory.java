/*
 * Builds InspirationDetailViewModel instances from five providers: Context, InspirationRepository,
 * ItemRepository, MatchItemRepository and WardrobeManager. create and the constructor only store
 * the providers and fetch nothing. get() resolves all five at call time and hands them to
 * newInstance, which calls the view model's constructor with them in the same order. Callers
 * holding the five values can use newInstance directly and skip the providers.
 */
package com.torlenor.wardrobe.ui.inspiration;

import android.content.Context;

import com.torlenor.wardrobe.data.repository.InspirationRepository;
import com.torlenor.wardrobe.data.repository.ItemRepository;
import com.torlenor.wardrobe.data.repository.MatchItemRepository;
import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InspirationDetailViewModel_Factory implements Factory<InspirationDetailViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<InspirationRepository> inspirationRepositoryProvider;

  private final Provider<ItemRepository> itemRepositoryProvider;

  private final Provider<MatchItemRepository> matchItemRepositoryProvider;

  private final Provider<WardrobeManager> wardrobeManagerProvider;

  /**
   * Keeps the providers rather than their values, so each view model gets whatever the providers
   * return when it is built.
   */
  public InspirationDetailViewModel_Factory(Provider<Context> contextProvider,
      Provider<InspirationRepository> inspirationRepositoryProvider,
      Provider<ItemRepository> itemRepositoryProvider,
      Provider<MatchItemRepository> matchItemRepositoryProvider,
      Provider<WardrobeManager> wardrobeManagerProvider) {
    this.contextProvider = contextProvider;
    this.inspirationRepositoryProvider = inspirationRepositoryProvider;
    this.itemRepositoryProvider = itemRepositoryProvider;
    this.matchItemRepositoryProvider = matchItemRepositoryProvider;
    this.wardrobeManagerProvider = wardrobeManagerProvider;
  }

  @Override
  public InspirationDetailViewModel get() {
    // The providers are queried left to right: context, inspiration repository, item repository,
    // match item repository, then wardrobe manager. If one of them throws, the ones after it are
    // never called and no view model is built. Every call creates a new instance.
    return newInstance(contextProvider.get(), inspirationRepositoryProvider.get(), itemRepositoryProvider.get(), matchItemRepositoryProvider.get(), wardrobeManagerProvider.get());
  }

  public static InspirationDetailViewModel_Factory create(Provider<Context> contextProvider,
      Provider<InspirationRepository> inspirationRepositoryProvider,
      Provider<ItemRepository> itemRepositoryProvider,
      Provider<MatchItemRepository> matchItemRepositoryProvider,
      Provider<WardrobeManager> wardrobeManagerProvider) {
    return new InspirationDetailViewModel_Factory(contextProvider, inspirationRepositoryProvider, itemRepositoryProvider, matchItemRepositoryProvider, wardrobeManagerProvider);
  }

  /**
   * The parameter order must match the view model constructor exactly. Two of the arguments are
   * repositories, so a swap in the call would only compile if their types matched.
   */
  public static InspirationDetailViewModel newInstance(Context context,
      InspirationRepository inspirationRepository, ItemRepository itemRepository,
      MatchItemRepository matchItemRepository, WardrobeManager wardrobeManager) {
    return new InspirationDetailViewModel(context, inspirationRepository, itemRepository, matchItemRepository, wardrobeManager);
  }
}
