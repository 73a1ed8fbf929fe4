/*
 * Supplies CategoryHierarchyRepository instances from six providers: the class, subclass, item and
 * size-detail-category-config DAOs, the WardrobeDatabase and an Android Context. Construction only
 * stores the providers. get resolves all six in the order of the repository constructor and passes
 * them to newInstance. The repository receives both single DAOs and the database object. Nothing
 * is cached here, so every get returns a distinct repository.
 */
package com.torlenor.wardrobe.data.repository;

import android.content.Context;

import com.torlenor.wardrobe.data.dao.ClassDao;
import com.torlenor.wardrobe.data.dao.ItemDao;
import com.torlenor.wardrobe.data.dao.SizeDetailCategoryConfigDao;
import com.torlenor.wardrobe.data.dao.SubClassDao;
import com.torlenor.wardrobe.data.database.WardrobeDatabase;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class CategoryHierarchyRepository_Factory implements Factory<CategoryHierarchyRepository> {
  private final Provider<ClassDao> classDaoProvider;

  private final Provider<SubClassDao> subClassDaoProvider;

  private final Provider<ItemDao> itemDaoProvider;

  // Named configDaoProvider here, but it supplies the SizeDetailCategoryConfigDao that newInstance
  // passes fourth.
  private final Provider<SizeDetailCategoryConfigDao> configDaoProvider;

  private final Provider<WardrobeDatabase> databaseProvider;

  private final Provider<Context> contextProvider;

  public CategoryHierarchyRepository_Factory(Provider<ClassDao> classDaoProvider,
      Provider<SubClassDao> subClassDaoProvider, Provider<ItemDao> itemDaoProvider,
      Provider<SizeDetailCategoryConfigDao> configDaoProvider,
      Provider<WardrobeDatabase> databaseProvider, Provider<Context> contextProvider) {
    this.classDaoProvider = classDaoProvider;
    this.subClassDaoProvider = subClassDaoProvider;
    this.itemDaoProvider = itemDaoProvider;
    this.configDaoProvider = configDaoProvider;
    this.databaseProvider = databaseProvider;
    this.contextProvider = contextProvider;
  }

  // Makes six provider calls per invocation, left to right. If one throws, the remaining providers
  // are not consulted and no repository is built.
  @Override
  public CategoryHierarchyRepository get() {
    return newInstance(classDaoProvider.get(), subClassDaoProvider.get(), itemDaoProvider.get(), configDaoProvider.get(), databaseProvider.get(), contextProvider.get());
  }

  public static CategoryHierarchyRepository_Factory create(Provider<ClassDao> classDaoProvider,
      Provider<SubClassDao> subClassDaoProvider, Provider<ItemDao> itemDaoProvider,
      Provider<SizeDetailCategoryConfigDao> configDaoProvider,
      Provider<WardrobeDatabase> databaseProvider, Provider<Context> contextProvider) {
    return new CategoryHierarchyRepository_Factory(classDaoProvider, subClassDaoProvider, itemDaoProvider, configDaoProvider, databaseProvider, contextProvider);
  }

  // Keep the parameter list aligned with the CategoryHierarchyRepository constructor, because get
  // relies on the same positional order.
  public static CategoryHierarchyRepository newInstance(ClassDao classDao, SubClassDao subClassDao,
      ItemDao itemDao, SizeDetailCategoryConfigDao configDao, WardrobeDatabase database,
      Context context) {
    return new CategoryHierarchyRepository(classDao, subClassDao, itemDao, configDao, database, context);
  }
}
