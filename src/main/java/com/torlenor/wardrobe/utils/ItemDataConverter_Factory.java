/*
 * Creates ItemDataConverter objects for Dagger from fourteen providers: a Context, eleven DAOs, a
 * SafeColorConverter and a WardrobeManager. The constructor and create only store the providers.
 * get resolves every provider in a fixed order and passes the values to newInstance, which calls
 * the converter's constructor. Because nothing is resolved until get runs, building this factory
 * builds none of its dependencies. Adding or reordering a dependency means changing the field
 * list, both parameter lists, and the argument lists in get, create and newInstance together.
 */
package com.torlenor.wardrobe.utils;

import android.content.Context;

import com.torlenor.wardrobe.data.dao.ClassDao;
import com.torlenor.wardrobe.data.dao.ColorDao;
import com.torlenor.wardrobe.data.dao.CurrencyDao;
import com.torlenor.wardrobe.data.dao.ItemBrandDao;
import com.torlenor.wardrobe.data.dao.ItemLocationDao;
import com.torlenor.wardrobe.data.dao.ItemLongWearPeriodDao;
import com.torlenor.wardrobe.data.dao.MatchItemDao;
import com.torlenor.wardrobe.data.dao.SubClassDao;
import com.torlenor.wardrobe.data.dao.TagDao;
import com.torlenor.wardrobe.data.dao.TagTypeDao;
import com.torlenor.wardrobe.data.dao.WearLogDao;
import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ItemDataConverter_Factory implements Factory<ItemDataConverter> {
  private final Provider<Context> contextProvider;

  /**
   * Each of the eleven DAO providers that follow is resolved once per get call, in declaration
   * order.
   */
  private final Provider<ColorDao> colorDaoProvider;

  private final Provider<ClassDao> classDaoProvider;

  private final Provider<SubClassDao> subClassDaoProvider;

  private final Provider<ItemBrandDao> itemBrandDaoProvider;

  private final Provider<ItemLocationDao> itemLocationDaoProvider;

  private final Provider<TagDao> tagDaoProvider;

  private final Provider<TagTypeDao> tagTypeDaoProvider;

  private final Provider<WearLogDao> wearLogDaoProvider;

  private final Provider<MatchItemDao> matchItemDaoProvider;

  private final Provider<CurrencyDao> currencyDaoProvider;

  private final Provider<ItemLongWearPeriodDao> itemLongWearPeriodDaoProvider;

  /**
   * SafeColorConverter_Factory, also in this document, builds a SafeColorConverter from a
   * ColorDao. This converter also receives a ColorDao of its own through colorDaoProvider.
   */
  private final Provider<SafeColorConverter> safeColorConverterProvider;

  /**
   * WardrobeManager is also passed in by WardrobeSearchViewModel_Factory in this document.
   */
  private final Provider<WardrobeManager> wardrobeManagerProvider;

  /**
   * Only stores the providers and calls none of them, so building the factory creates no DAOs.
   */
  public ItemDataConverter_Factory(Provider<Context> contextProvider,
      Provider<ColorDao> colorDaoProvider, Provider<ClassDao> classDaoProvider,
      Provider<SubClassDao> subClassDaoProvider, Provider<ItemBrandDao> itemBrandDaoProvider,
      Provider<ItemLocationDao> itemLocationDaoProvider, Provider<TagDao> tagDaoProvider,
      Provider<TagTypeDao> tagTypeDaoProvider, Provider<WearLogDao> wearLogDaoProvider,
      Provider<MatchItemDao> matchItemDaoProvider, Provider<CurrencyDao> currencyDaoProvider,
      Provider<ItemLongWearPeriodDao> itemLongWearPeriodDaoProvider,
      Provider<SafeColorConverter> safeColorConverterProvider,
      Provider<WardrobeManager> wardrobeManagerProvider) {
    this.contextProvider = contextProvider;
    this.colorDaoProvider = colorDaoProvider;
    this.classDaoProvider = classDaoProvider;
    this.subClassDaoProvider = subClassDaoProvider;
    this.itemBrandDaoProvider = itemBrandDaoProvider;
    this.itemLocationDaoProvider = itemLocationDaoProvider;
    this.tagDaoProvider = tagDaoProvider;
    this.tagTypeDaoProvider = tagTypeDaoProvider;
    this.wearLogDaoProvider = wearLogDaoProvider;
    this.matchItemDaoProvider = matchItemDaoProvider;
    this.currencyDaoProvider = currencyDaoProvider;
    this.itemLongWearPeriodDaoProvider = itemLongWearPeriodDaoProvider;
    this.safeColorConverterProvider = safeColorConverterProvider;
    this.wardrobeManagerProvider = wardrobeManagerProvider;
  }

  @Override
  public ItemDataConverter get() {
    // Makes fourteen provider calls per get, each feeding one constructor argument in the same
    // order as the parameter list. A new ItemDataConverter results every time, and whether the
    // DAOs are shared depends on how each provider is scoped.
    return newInstance(contextProvider.get(), colorDaoProvider.get(), classDaoProvider.get(), subClassDaoProvider.get(), itemBrandDaoProvider.get(), itemLocationDaoProvider.get(), tagDaoProvider.get(), tagTypeDaoProvider.get(), wearLogDaoProvider.get(), matchItemDaoProvider.get(), currencyDaoProvider.get(), itemLongWearPeriodDaoProvider.get(), safeColorConverterProvider.get(), wardrobeManagerProvider.get());
  }

  /**
   * Static form of the constructor, with the same parameter order; it also resolves nothing.
   */
  public static ItemDataConverter_Factory create(Provider<Context> contextProvider,
      Provider<ColorDao> colorDaoProvider, Provider<ClassDao> classDaoProvider,
      Provider<SubClassDao> subClassDaoProvider, Provider<ItemBrandDao> itemBrandDaoProvider,
      Provider<ItemLocationDao> itemLocationDaoProvider, Provider<TagDao> tagDaoProvider,
      Provider<TagTypeDao> tagTypeDaoProvider, Provider<WearLogDao> wearLogDaoProvider,
      Provider<MatchItemDao> matchItemDaoProvider, Provider<CurrencyDao> currencyDaoProvider,
      Provider<ItemLongWearPeriodDao> itemLongWearPeriodDaoProvider,
      Provider<SafeColorConverter> safeColorConverterProvider,
      Provider<WardrobeManager> wardrobeManagerProvider) {
    return new ItemDataConverter_Factory(contextProvider, colorDaoProvider, classDaoProvider, subClassDaoProvider, itemBrandDaoProvider, itemLocationDaoProvider, tagDaoProvider, tagTypeDaoProvider, wearLogDaoProvider, matchItemDaoProvider, currencyDaoProvider, itemLongWearPeriodDaoProvider, safeColorConverterProvider, wardrobeManagerProvider);
  }

  /**
   * Constructs a converter from ready-made dependencies without providers, for a caller that
   * already holds the DAOs.
   */
  public static ItemDataConverter newInstance(Context context, ColorDao colorDao, ClassDao classDao,
      SubClassDao subClassDao, ItemBrandDao itemBrandDao, ItemLocationDao itemLocationDao,
      TagDao tagDao, TagTypeDao tagTypeDao, WearLogDao wearLogDao, MatchItemDao matchItemDao,
      CurrencyDao currencyDao, ItemLongWearPeriodDao itemLongWearPeriodDao,
      SafeColorConverter safeColorConverter, WardrobeManager wardrobeManager) {
    return new ItemDataConverter(context, colorDao, classDao, subClassDao, itemBrandDao, itemLocationDao, tagDao, tagTypeDao, wearLogDao, matchItemDao, currencyDao, itemLongWearPeriodDao, safeColorConverter, wardrobeManager);
  }
}
