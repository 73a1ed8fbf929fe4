/*
 * Fills the itemDao field of a RelatedItemsFragment for Dagger. injectMembers takes an ItemDao
 * from the provider and hands it to the static injectItemDao, which assigns the field.
 */
package com.torlenor.wardrobe.ui.relateditems;

import com.torlenor.wardrobe.data.dao.ItemDao;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class RelatedItemsFragment_MembersInjector implements MembersInjector<RelatedItemsFragment> {
  private final Provider<ItemDao> itemDaoProvider;

  public RelatedItemsFragment_MembersInjector(Provider<ItemDao> itemDaoProvider) {
    this.itemDaoProvider = itemDaoProvider;
  }

  public static MembersInjector<RelatedItemsFragment> create(Provider<ItemDao> itemDaoProvider) {
    return new RelatedItemsFragment_MembersInjector(itemDaoProvider);
  }

  @Override
  public void injectMembers(RelatedItemsFragment instance) {
    injectItemDao(instance, itemDaoProvider.get());
  }

  public static void injectItemDao(RelatedItemsFragment instance, ItemDao itemDao) {
    // This direct field write needs itemDao to be non-private. It replaces any value the fragment
    // held before.
    instance.itemDao = itemDao;
  }
}
