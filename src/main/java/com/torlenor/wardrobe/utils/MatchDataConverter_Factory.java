/*
 * Creates MatchDataConverter objects for Dagger from seven providers: a Context and six DAOs
 * (OccassionDao, TagDao, ItemDao, WearLogDao, ClassDao, SubClassDao). The providers are stored at
 * construction and resolved together in each get call. get passes their values to newInstance and
 * from there to the converter's constructor.
 */
package com.torlenor.wardrobe.utils;

import android.content.Context;

import com.torlenor.wardrobe.data.dao.ClassDao;
import com.torlenor.wardrobe.data.dao.ItemDao;
import com.torlenor.wardrobe.data.dao.OccassionDao;
import com.torlenor.wardrobe.data.dao.SubClassDao;
import com.torlenor.wardrobe.data.dao.TagDao;
import com.torlenor.wardrobe.data.dao.WearLogDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MatchDataConverter_Factory implements Factory<MatchDataConverter> {
  private final Provider<Context> contextProvider;

  /**
   * The type keeps the spelling OccassionDao. Renaming it means changing the import, the field,
   * both parameter lists and newInstance here.
   */
  private final Provider<OccassionDao> occassionDaoProvider;

  private final Provider<TagDao> tagDaoProvider;

  private final Provider<ItemDao> itemDaoProvider;

  private final Provider<WearLogDao> wearLogDaoProvider;

  /**
   * ClassDao and SubClassDao are also the two inputs of ItemDetailDataParser_Factory in this
   * document.
   */
  private final Provider<ClassDao> classDaoProvider;

  private final Provider<SubClassDao> subClassDaoProvider;

  /**
   * Only stores the providers; nothing is looked up until get runs.
   */
  public MatchDataConverter_Factory(Provider<Context> contextProvider,
      Provider<OccassionDao> occassionDaoProvider, Provider<TagDao> tagDaoProvider,
      Provider<ItemDao> itemDaoProvider, Provider<WearLogDao> wearLogDaoProvider,
      Provider<ClassDao> classDaoProvider, Provider<SubClassDao> subClassDaoProvider) {
    this.contextProvider = contextProvider;
    this.occassionDaoProvider = occassionDaoProvider;
    this.tagDaoProvider = tagDaoProvider;
    this.itemDaoProvider = itemDaoProvider;
    this.wearLogDaoProvider = wearLogDaoProvider;
    this.classDaoProvider = classDaoProvider;
    this.subClassDaoProvider = subClassDaoProvider;
  }

  @Override
  public MatchDataConverter get() {
    // Resolves seven providers per call and returns a new converter. The argument order must stay
    // aligned with newInstance's parameters.
    return newInstance(contextProvider.get(), occassionDaoProvider.get(), tagDaoProvider.get(), itemDaoProvider.get(), wearLogDaoProvider.get(), classDaoProvider.get(), subClassDaoProvider.get());
  }

  public static MatchDataConverter_Factory create(Provider<Context> contextProvider,
      Provider<OccassionDao> occassionDaoProvider, Provider<TagDao> tagDaoProvider,
      Provider<ItemDao> itemDaoProvider, Provider<WearLogDao> wearLogDaoProvider,
      Provider<ClassDao> classDaoProvider, Provider<SubClassDao> subClassDaoProvider) {
    return new MatchDataConverter_Factory(contextProvider, occassionDaoProvider, tagDaoProvider, itemDaoProvider, wearLogDaoProvider, classDaoProvider, subClassDaoProvider);
  }

  /**
   * Builds a converter from dependencies already in hand, skipping providers entirely.
   */
  public static MatchDataConverter newInstance(Context context, OccassionDao occassionDao,
      TagDao tagDao, ItemDao itemDao, WearLogDao wearLogDao, ClassDao classDao,
      SubClassDao subClassDao) {
    return new MatchDataConverter(context, occassionDao, tagDao, itemDao, wearLogDao, classDao, subClassDao);
  }
}
