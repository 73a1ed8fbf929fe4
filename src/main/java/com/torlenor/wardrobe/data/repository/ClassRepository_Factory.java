/*
 * Supplies ClassRepository instances, the widest dependency set among these factories, with eleven
 * providers. Besides eight DAOs, the repository receives another repository,
 * SizeDetailConfigurationRepository, plus the WardrobeDatabase and an Android Context. get
 * resolves all eleven in constructor order and passes them to newInstance. Building a
 * ClassRepository therefore also asks the graph for a SizeDetailConfigurationRepository each time,
 * and no instance is cached by this class.
 */
package com.torlenor.wardrobe.data.repository;

import android.content.Context;

import com.torlenor.wardrobe.data.dao.ClassDao;
import com.torlenor.wardrobe.data.dao.ColorDao;
import com.torlenor.wardrobe.data.dao.ItemBrandDao;
import com.torlenor.wardrobe.data.dao.ItemDao;
import com.torlenor.wardrobe.data.dao.ItemLocationDao;
import com.torlenor.wardrobe.data.dao.SubClassDao;
import com.torlenor.wardrobe.data.dao.TagDao;
import com.torlenor.wardrobe.data.dao.TagTypeDao;
import com.torlenor.wardrobe.data.database.WardrobeDatabase;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Factory for ClassRepository. The suppressions cover unchecked and raw-type use plus
 * Kotlin-internal access warnings.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ClassRepository_Factory implements Factory<ClassRepository> {
  private final Provider<ClassDao> classDaoProvider;

  private final Provider<ItemDao> itemDaoProvider;

  private final Provider<SubClassDao> subClassDaoProvider;

  private final Provider<ColorDao> colorDaoProvider;

  private final Provider<ItemBrandDao> itemBrandDaoProvider;

  private final Provider<TagTypeDao> tagTypeDaoProvider;

  private final Provider<TagDao> tagDaoProvider;

  private final Provider<ItemLocationDao> itemLocationDaoProvider;

  // A repository-level dependency rather than a DAO, so requesting a ClassRepository depends on
  // the graph being able to supply this one first.
  private final Provider<SizeDetailConfigurationRepository> sizeDetailConfigurationRepositoryProvider;

  private final Provider<WardrobeDatabase> databaseProvider;

  private final Provider<Context> contextProvider;

  // Fields are assigned one to one from the parameters and never reassigned, so a factory always
  // serves the same eleven providers.
  public ClassRepository_Factory(Provider<ClassDao> classDaoProvider,
      Provider<ItemDao> itemDaoProvider, Provider<SubClassDao> subClassDaoProvider,
      Provider<ColorDao> colorDaoProvider, Provider<ItemBrandDao> itemBrandDaoProvider,
      Provider<TagTypeDao> tagTypeDaoProvider, Provider<TagDao> tagDaoProvider,
      Provider<ItemLocationDao> itemLocationDaoProvider,
      Provider<SizeDetailConfigurationRepository> sizeDetailConfigurationRepositoryProvider,
      Provider<WardrobeDatabase> databaseProvider, Provider<Context> contextProvider) {
    this.classDaoProvider = classDaoProvider;
    this.itemDaoProvider = itemDaoProvider;
    this.subClassDaoProvider = subClassDaoProvider;
    this.colorDaoProvider = colorDaoProvider;
    this.itemBrandDaoProvider = itemBrandDaoProvider;
    this.tagTypeDaoProvider = tagTypeDaoProvider;
    this.tagDaoProvider = tagDaoProvider;
    this.itemLocationDaoProvider = itemLocationDaoProvider;
    this.sizeDetailConfigurationRepositoryProvider = sizeDetailConfigurationRepositoryProvider;
    this.databaseProvider = databaseProvider;
    this.contextProvider = contextProvider;
  }

  // The eleven get calls run in argument order, class DAO first and Context last. An exception
  // from any provider stops the call before the repository constructor runs. For instance, calling
  // this three times performs thirty-three provider lookups and yields three repositories.
  @Override
  public ClassRepository get() {
    return newInstance(classDaoProvider.get(), itemDaoProvider.get(), subClassDaoProvider.get(), colorDaoProvider.get(), itemBrandDaoProvider.get(), tagTypeDaoProvider.get(), tagDaoProvider.get(), itemLocationDaoProvider.get(), sizeDetailConfigurationRepositoryProvider.get(), databaseProvider.get(), contextProvider.get());
  }

  // Static counterpart of the constructor, taking the providers in the same order.
  public static ClassRepository_Factory create(Provider<ClassDao> classDaoProvider,
      Provider<ItemDao> itemDaoProvider, Provider<SubClassDao> subClassDaoProvider,
      Provider<ColorDao> colorDaoProvider, Provider<ItemBrandDao> itemBrandDaoProvider,
      Provider<TagTypeDao> tagTypeDaoProvider, Provider<TagDao> tagDaoProvider,
      Provider<ItemLocationDao> itemLocationDaoProvider,
      Provider<SizeDetailConfigurationRepository> sizeDetailConfigurationRepositoryProvider,
      Provider<WardrobeDatabase> databaseProvider, Provider<Context> contextProvider) {
    return new ClassRepository_Factory(classDaoProvider, itemDaoProvider, subClassDaoProvider, colorDaoProvider, itemBrandDaoProvider, tagTypeDaoProvider, tagDaoProvider, itemLocationDaoProvider, sizeDetailConfigurationRepositoryProvider, databaseProvider, contextProvider);
  }

  // Takes resolved values directly. There are eleven positional parameters, many of them DAO
  // types, so keep this order identical to the ClassRepository constructor whenever either
  // changes.
  public static ClassRepository newInstance(ClassDao classDao, ItemDao itemDao,
      SubClassDao subClassDao, ColorDao colorDao, ItemBrandDao itemBrandDao, TagTypeDao tagTypeDao,
      TagDao tagDao, ItemLocationDao itemLocationDao,
      SizeDetailConfigurationRepository sizeDetailConfigurationRepository,
      WardrobeDatabase database, Context context) {
    return new ClassRepository(classDao, itemDao, subClassDao, colorDao, itemBrandDao, tagTypeDao, tagDao, itemLocationDao, sizeDetailConfigurationRepository, database, context);
  }
}
