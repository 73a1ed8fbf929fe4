/*
 * Supplies BrandRepository instances from an ItemBrandDao provider and a Context provider. The
 * constructor or create only stores the providers. The dependencies are looked up on every get,
 * DAO first and Context second, and passed to newInstance, which calls the repository constructor.
 */
package com.torlenor.wardrobe.data.repository;

import android.content.Context;

import com.torlenor.wardrobe.data.dao.ItemBrandDao;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class BrandRepository_Factory implements Factory<BrandRepository> {
  private final Provider<ItemBrandDao> itemBrandDaoProvider;

  private final Provider<Context> contextProvider;

  // No null checks are made here, so a null provider surfaces as a NullPointerException on the
  // first get.
  public BrandRepository_Factory(Provider<ItemBrandDao> itemBrandDaoProvider,
      Provider<Context> contextProvider) {
    this.itemBrandDaoProvider = itemBrandDaoProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public BrandRepository get() {
    return newInstance(itemBrandDaoProvider.get(), contextProvider.get());
  }

  public static BrandRepository_Factory create(Provider<ItemBrandDao> itemBrandDaoProvider,
      Provider<Context> contextProvider) {
    return new BrandRepository_Factory(itemBrandDaoProvider, contextProvider);
  }

  public static BrandRepository newInstance(ItemBrandDao itemBrandDao, Context context) {
    return new BrandRepository(itemBrandDao, context);
  }
}
