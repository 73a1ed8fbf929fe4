/*
 * Builds RelatedItemPickerViewModel instances for Dagger. The factory keeps providers for a
 * Context and an ItemDao. Each get() draws one value from each and passes them to the constructor.
 * create wraps the providers, and newInstance serves callers that already hold both values.
 */
package com.torlenor.wardrobe.ui.common.dialogs;

import android.content.Context;

import com.torlenor.wardrobe.data.dao.ItemDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RelatedItemPickerViewModel_Factory implements Factory<RelatedItemPickerViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ItemDao> itemDaoProvider;

  public RelatedItemPickerViewModel_Factory(Provider<Context> contextProvider,
      Provider<ItemDao> itemDaoProvider) {
    this.contextProvider = contextProvider;
    this.itemDaoProvider = itemDaoProvider;
  }

  @Override
  public RelatedItemPickerViewModel get() {
    // The Context is fetched first and the DAO second, matching the constructor, and each call
    // creates a fresh view model.
    return newInstance(contextProvider.get(), itemDaoProvider.get());
  }

  public static RelatedItemPickerViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ItemDao> itemDaoProvider) {
    return new RelatedItemPickerViewModel_Factory(contextProvider, itemDaoProvider);
  }

  public static RelatedItemPickerViewModel newInstance(Context context, ItemDao itemDao) {
    return new RelatedItemPickerViewModel(context, itemDao);
  }
}
