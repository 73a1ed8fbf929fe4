/*
 * Builds RelatedMatchesViewModel instances for Dagger from an ItemRepository and an Android
 * Context, each drawn from its own provider. create wraps the two providers. get resolves both and
 * delegates to newInstance, which calls the constructor.
 */
package com.torlenor.wardrobe.ui.relatedmatches;

import android.content.Context;

import com.torlenor.wardrobe.data.repository.ItemRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class RelatedMatchesViewModel_Factory implements Factory<RelatedMatchesViewModel> {
  private final Provider<ItemRepository> itemRepositoryProvider;

  private final Provider<Context> contextProvider;

  public RelatedMatchesViewModel_Factory(Provider<ItemRepository> itemRepositoryProvider,
      Provider<Context> contextProvider) {
    this.itemRepositoryProvider = itemRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public RelatedMatchesViewModel get() {
    // The repository is fetched before the context, in the constructor's argument order. Both
    // providers are asked again on every get call.
    return newInstance(itemRepositoryProvider.get(), contextProvider.get());
  }

  public static RelatedMatchesViewModel_Factory create(
      Provider<ItemRepository> itemRepositoryProvider, Provider<Context> contextProvider) {
    return new RelatedMatchesViewModel_Factory(itemRepositoryProvider, contextProvider);
  }

  public static RelatedMatchesViewModel newInstance(ItemRepository itemRepository, Context context) {
    return new RelatedMatchesViewModel(itemRepository, context);
  }
}
