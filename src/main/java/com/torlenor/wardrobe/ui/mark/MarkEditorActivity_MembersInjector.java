/*
 * Fills the itemRepository field of a MarkEditorActivity from a Provider, either through
 * injectMembers or directly through the static injectItemRepository setter.
 */
package com.torlenor.wardrobe.ui.mark;

import com.torlenor.wardrobe.data.repository.ItemRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MarkEditorActivity_MembersInjector implements MembersInjector<MarkEditorActivity> {
  private final Provider<ItemRepository> itemRepositoryProvider;

  public MarkEditorActivity_MembersInjector(Provider<ItemRepository> itemRepositoryProvider) {
    this.itemRepositoryProvider = itemRepositoryProvider;
  }

  public static MembersInjector<MarkEditorActivity> create(
      Provider<ItemRepository> itemRepositoryProvider) {
    return new MarkEditorActivity_MembersInjector(itemRepositoryProvider);
  }

  @Override
  public void injectMembers(MarkEditorActivity instance) {
    // The Provider is asked again on each injection, so whether instances are shared is decided by
    // the Provider's binding, not here.
    injectItemRepository(instance, itemRepositoryProvider.get());
  }

  public static void injectItemRepository(MarkEditorActivity instance,
      ItemRepository itemRepository) {
    // The field is written directly, so itemRepository in MarkEditorActivity cannot be private.
    instance.itemRepository = itemRepository;
  }
}
