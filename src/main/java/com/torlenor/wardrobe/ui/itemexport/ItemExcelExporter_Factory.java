/*
 * Builds ItemExcelExporter instances from a Context and eight data access objects. The constructor
 * and create store one Provider per dependency. get then takes a value from each provider and
 * passes all nine to newInstance, which calls the exporter's constructor.
 */
package com.torlenor.wardrobe.ui.itemexport;

import android.content.Context;

import com.torlenor.wardrobe.data.dao.ClassDao;
import com.torlenor.wardrobe.data.dao.ColorDao;
import com.torlenor.wardrobe.data.dao.ItemBrandDao;
import com.torlenor.wardrobe.data.dao.ItemDao;
import com.torlenor.wardrobe.data.dao.ItemLocationDao;
import com.torlenor.wardrobe.data.dao.SubClassDao;
import com.torlenor.wardrobe.data.dao.TagDao;
import com.torlenor.wardrobe.data.dao.WearLogDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ItemExcelExporter_Factory implements Factory<ItemExcelExporter> {
  /**
   * Providers are stored instead of values, so each dependency is resolved only when get runs, not
   * when the factory is built.
   */
  private final Provider<Context> contextProvider;

  private final Provider<ItemDao> itemDaoProvider;

  private final Provider<ClassDao> classDaoProvider;

  private final Provider<SubClassDao> subClassDaoProvider;

  private final Provider<ColorDao> colorDaoProvider;

  private final Provider<ItemLocationDao> itemLocationDaoProvider;

  private final Provider<ItemBrandDao> itemBrandDaoProvider;

  private final Provider<TagDao> tagDaoProvider;

  private final Provider<WearLogDao> wearLogDaoProvider;

  public ItemExcelExporter_Factory(Provider<Context> contextProvider,
      Provider<ItemDao> itemDaoProvider, Provider<ClassDao> classDaoProvider,
      Provider<SubClassDao> subClassDaoProvider, Provider<ColorDao> colorDaoProvider,
      Provider<ItemLocationDao> itemLocationDaoProvider, Provider<ItemBrandDao> itemBrandDaoProvider,
      Provider<TagDao> tagDaoProvider, Provider<WearLogDao> wearLogDaoProvider) {
    this.contextProvider = contextProvider;
    this.itemDaoProvider = itemDaoProvider;
    this.classDaoProvider = classDaoProvider;
    this.subClassDaoProvider = subClassDaoProvider;
    this.colorDaoProvider = colorDaoProvider;
    this.itemLocationDaoProvider = itemLocationDaoProvider;
    this.itemBrandDaoProvider = itemBrandDaoProvider;
    this.tagDaoProvider = tagDaoProvider;
    this.wearLogDaoProvider = wearLogDaoProvider;
  }

  @Override
  public ItemExcelExporter get() {
    // Arguments are fetched left to right: context, item, class, subclass, color, location, brand,
    // tag, then wear log. If one provider throws, the providers after it are never called and no
    // exporter is built.
    return newInstance(contextProvider.get(), itemDaoProvider.get(), classDaoProvider.get(), subClassDaoProvider.get(), colorDaoProvider.get(), itemLocationDaoProvider.get(), itemBrandDaoProvider.get(), tagDaoProvider.get(), wearLogDaoProvider.get());
  }

  public static ItemExcelExporter_Factory create(Provider<Context> contextProvider,
      Provider<ItemDao> itemDaoProvider, Provider<ClassDao> classDaoProvider,
      Provider<SubClassDao> subClassDaoProvider, Provider<ColorDao> colorDaoProvider,
      Provider<ItemLocationDao> itemLocationDaoProvider, Provider<ItemBrandDao> itemBrandDaoProvider,
      Provider<TagDao> tagDaoProvider, Provider<WearLogDao> wearLogDaoProvider) {
    // Takes the same nine providers in the same order as the constructor. Each parameter has a
    // distinct type, so passing them in the wrong order fails to compile instead of mixing up
    // dependencies.
    return new ItemExcelExporter_Factory(contextProvider, itemDaoProvider, classDaoProvider, subClassDaoProvider, colorDaoProvider, itemLocationDaoProvider, itemBrandDaoProvider, tagDaoProvider, wearLogDaoProvider);
  }

  public static ItemExcelExporter newInstance(Context context, ItemDao itemDao, ClassDao classDao,
      SubClassDao subClassDao, ColorDao colorDao, ItemLocationDao itemLocationDao,
      ItemBrandDao itemBrandDao, TagDao tagDao, WearLogDao wearLogDao) {
    // All nine values are passed by position, so this parameter list must stay in the same order
    // as the ItemExcelExporter constructor.
    return new ItemExcelExporter(context, itemDao, classDao, subClassDao, colorDao, itemLocationDao, itemBrandDao, tagDao, wearLogDao);
  }
}
