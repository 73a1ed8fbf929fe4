/*
 * Creates ItemDetailDataParser objects for Dagger from ClassDao and SubClassDao providers. Both
 * are resolved only inside get and passed to the parser's constructor in that order.
 */
package com.torlenor.wardrobe.utils;

import com.torlenor.wardrobe.data.dao.ClassDao;
import com.torlenor.wardrobe.data.dao.SubClassDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ItemDetailDataParser_Factory implements Factory<ItemDetailDataParser> {
  private final Provider<ClassDao> classDaoProvider;

  private final Provider<SubClassDao> subClassDaoProvider;

  public ItemDetailDataParser_Factory(Provider<ClassDao> classDaoProvider,
      Provider<SubClassDao> subClassDaoProvider) {
    this.classDaoProvider = classDaoProvider;
    this.subClassDaoProvider = subClassDaoProvider;
  }

  @Override
  public ItemDetailDataParser get() {
    // ClassDao goes first and SubClassDao second. The two parameters have different types, so
    // swapping them would fail to compile rather than misroute.
    return newInstance(classDaoProvider.get(), subClassDaoProvider.get());
  }

  public static ItemDetailDataParser_Factory create(Provider<ClassDao> classDaoProvider,
      Provider<SubClassDao> subClassDaoProvider) {
    return new ItemDetailDataParser_Factory(classDaoProvider, subClassDaoProvider);
  }

  public static ItemDetailDataParser newInstance(ClassDao classDao, SubClassDao subClassDao) {
    return new ItemDetailDataParser(classDao, subClassDao);
  }
}
