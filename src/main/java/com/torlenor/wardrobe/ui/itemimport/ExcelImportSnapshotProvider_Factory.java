/*
 * Builds an ExcelImportSnapshotProvider from a Context and eight DAOs held as Dagger Provider
 * objects. Construction and create only store the providers. get resolves all nine and hands them
 * to newInstance, which calls the constructor. Every get therefore produces a fresh object and
 * reaches every DAO provider, even if the caller later needs only one of them. The template writer
 * and workbook parser factories also request this type, through their own Provider fields.
 */
package com.torlenor.wardrobe.ui.itemimport;

import android.content.Context;

import com.torlenor.wardrobe.data.dao.ClassDao;
import com.torlenor.wardrobe.data.dao.ColorDao;
import com.torlenor.wardrobe.data.dao.ItemBrandDao;
import com.torlenor.wardrobe.data.dao.ItemLocationDao;
import com.torlenor.wardrobe.data.dao.SubClassDao;
import com.torlenor.wardrobe.data.dao.TagDao;
import com.torlenor.wardrobe.data.dao.TagTypeDao;
import com.torlenor.wardrobe.data.dao.WardrobeDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExcelImportSnapshotProvider_Factory implements Factory<ExcelImportSnapshotProvider> {
  private final Provider<Context> contextProvider;

  /**
   * The order of the nine providers here, in create and in newInstance matches the constructor's
   * parameter list. Each has a distinct type, so swapping two arguments in the newInstance body
   * fails to compile.
   */
  private final Provider<WardrobeDao> wardrobeDaoProvider;

  private final Provider<ClassDao> classDaoProvider;

  private final Provider<SubClassDao> subClassDaoProvider;

  private final Provider<ColorDao> colorDaoProvider;

  private final Provider<ItemLocationDao> locationDaoProvider;

  private final Provider<ItemBrandDao> brandDaoProvider;

  private final Provider<TagTypeDao> tagTypeDaoProvider;

  private final Provider<TagDao> tagDaoProvider;

  public ExcelImportSnapshotProvider_Factory(Provider<Context> contextProvider,
      Provider<WardrobeDao> wardrobeDaoProvider, Provider<ClassDao> classDaoProvider,
      Provider<SubClassDao> subClassDaoProvider, Provider<ColorDao> colorDaoProvider,
      Provider<ItemLocationDao> locationDaoProvider, Provider<ItemBrandDao> brandDaoProvider,
      Provider<TagTypeDao> tagTypeDaoProvider, Provider<TagDao> tagDaoProvider) {
    this.contextProvider = contextProvider;
    this.wardrobeDaoProvider = wardrobeDaoProvider;
    this.classDaoProvider = classDaoProvider;
    this.subClassDaoProvider = subClassDaoProvider;
    this.colorDaoProvider = colorDaoProvider;
    this.locationDaoProvider = locationDaoProvider;
    this.brandDaoProvider = brandDaoProvider;
    this.tagTypeDaoProvider = tagTypeDaoProvider;
    this.tagDaoProvider = tagDaoProvider;
  }

  /**
   * Calls get on all nine providers in field order on every call. If any one throws, no snapshot
   * provider is built and the exception reaches the caller.
   */
  @Override
  public ExcelImportSnapshotProvider get() {
    return newInstance(contextProvider.get(), wardrobeDaoProvider.get(), classDaoProvider.get(), subClassDaoProvider.get(), colorDaoProvider.get(), locationDaoProvider.get(), brandDaoProvider.get(), tagTypeDaoProvider.get(), tagDaoProvider.get());
  }

  public static ExcelImportSnapshotProvider_Factory create(Provider<Context> contextProvider,
      Provider<WardrobeDao> wardrobeDaoProvider, Provider<ClassDao> classDaoProvider,
      Provider<SubClassDao> subClassDaoProvider, Provider<ColorDao> colorDaoProvider,
      Provider<ItemLocationDao> locationDaoProvider, Provider<ItemBrandDao> brandDaoProvider,
      Provider<TagTypeDao> tagTypeDaoProvider, Provider<TagDao> tagDaoProvider) {
    return new ExcelImportSnapshotProvider_Factory(contextProvider, wardrobeDaoProvider, classDaoProvider, subClassDaoProvider, colorDaoProvider, locationDaoProvider, brandDaoProvider, tagTypeDaoProvider, tagDaoProvider);
  }

  /**
   * Static entry that needs no providers, for building the object from ready DAOs.
   */
  public static ExcelImportSnapshotProvider newInstance(Context context, WardrobeDao wardrobeDao,
      ClassDao classDao, SubClassDao subClassDao, ColorDao colorDao, ItemLocationDao locationDao,
      ItemBrandDao brandDao, TagTypeDao tagTypeDao, TagDao tagDao) {
    return new ExcelImportSnapshotProvider(context, wardrobeDao, classDao, subClassDao, colorDao, locationDao, brandDao, tagTypeDao, tagDao);
  }
}
