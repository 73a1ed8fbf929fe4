/*
 * Builds AnalyticsRepository objects for the Dagger dependency graph from ten injected providers,
 * one for each argument the repository's constructor takes. The constructor or the static create
 * method only stores the providers. get then resolves every provider and hands the results to
 * newInstance, which calls the repository constructor. Nothing is cached here, so each get call
 * produces a separate repository and asks every provider again.
 */
package com.torlenor.wardrobe.data.repository;

import com.torlenor.wardrobe.data.dao.ClassDao;
import com.torlenor.wardrobe.data.dao.ColorDao;
import com.torlenor.wardrobe.data.dao.ItemBrandDao;
import com.torlenor.wardrobe.data.dao.ItemDao;
import com.torlenor.wardrobe.data.dao.ItemLocationDao;
import com.torlenor.wardrobe.data.dao.MatchItemDao;
import com.torlenor.wardrobe.data.dao.SubClassDao;
import com.torlenor.wardrobe.data.dao.TagDao;
import com.torlenor.wardrobe.data.dao.WearLogDao;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Implements dagger.internal.Factory so the graph can treat this object as a javax.inject.Provider
 * of AnalyticsRepository. The suppressions silence unchecked, raw-type and Kotlin-internal
 * warnings and have no effect on behaviour.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AnalyticsRepository_Factory implements Factory<AnalyticsRepository> {
  // Providers are held instead of their values so that lookup waits until get. Each field is final
  // and is set only by the constructor.
  private final Provider<ItemDao> itemDaoProvider;

  private final Provider<MatchItemDao> matchItemDaoProvider;

  private final Provider<WearLogDao> wearLogDaoProvider;

  private final Provider<ClassDao> classDaoProvider;

  private final Provider<SubClassDao> subClassDaoProvider;

  private final Provider<ColorDao> colorDaoProvider;

  private final Provider<ItemBrandDao> itemBrandDaoProvider;

  private final Provider<ItemLocationDao> itemLocationDaoProvider;

  private final Provider<TagDao> tagDaoProvider;

  // The one collaborator that is not a DAO. It is resolved last, after the nine DAO providers.
  private final Provider<ItemWearStatsResolver> itemWearStatsResolverProvider;

  // Stores the providers without null checks. A null provider fails with a NullPointerException
  // only when get dereferences it.
  public AnalyticsRepository_Factory(Provider<ItemDao> itemDaoProvider,
      Provider<MatchItemDao> matchItemDaoProvider, Provider<WearLogDao> wearLogDaoProvider,
      Provider<ClassDao> classDaoProvider, Provider<SubClassDao> subClassDaoProvider,
      Provider<ColorDao> colorDaoProvider, Provider<ItemBrandDao> itemBrandDaoProvider,
      Provider<ItemLocationDao> itemLocationDaoProvider, Provider<TagDao> tagDaoProvider,
      Provider<ItemWearStatsResolver> itemWearStatsResolverProvider) {
    this.itemDaoProvider = itemDaoProvider;
    this.matchItemDaoProvider = matchItemDaoProvider;
    this.wearLogDaoProvider = wearLogDaoProvider;
    this.classDaoProvider = classDaoProvider;
    this.subClassDaoProvider = subClassDaoProvider;
    this.colorDaoProvider = colorDaoProvider;
    this.itemBrandDaoProvider = itemBrandDaoProvider;
    this.itemLocationDaoProvider = itemLocationDaoProvider;
    this.tagDaoProvider = tagDaoProvider;
    this.itemWearStatsResolverProvider = itemWearStatsResolverProvider;
  }

  // Resolves the providers left to right in the order of the repository constructor's parameters,
  // so providers with side effects run in that order. For example, two get calls make twenty
  // provider calls and return two distinct repositories.
  @Override
  public AnalyticsRepository get() {
    return newInstance(itemDaoProvider.get(), matchItemDaoProvider.get(), wearLogDaoProvider.get(), classDaoProvider.get(), subClassDaoProvider.get(), colorDaoProvider.get(), itemBrandDaoProvider.get(), itemLocationDaoProvider.get(), tagDaoProvider.get(), itemWearStatsResolverProvider.get());
  }

  // Static equivalent of the constructor. It returns a new factory over the same providers in the
  // same order.
  public static AnalyticsRepository_Factory create(Provider<ItemDao> itemDaoProvider,
      Provider<MatchItemDao> matchItemDaoProvider, Provider<WearLogDao> wearLogDaoProvider,
      Provider<ClassDao> classDaoProvider, Provider<SubClassDao> subClassDaoProvider,
      Provider<ColorDao> colorDaoProvider, Provider<ItemBrandDao> itemBrandDaoProvider,
      Provider<ItemLocationDao> itemLocationDaoProvider, Provider<TagDao> tagDaoProvider,
      Provider<ItemWearStatsResolver> itemWearStatsResolverProvider) {
    return new AnalyticsRepository_Factory(itemDaoProvider, matchItemDaoProvider, wearLogDaoProvider, classDaoProvider, subClassDaoProvider, colorDaoProvider, itemBrandDaoProvider, itemLocationDaoProvider, tagDaoProvider, itemWearStatsResolverProvider);
  }

  // Lets callers that already hold the ten dependencies skip the providers. Its parameter order
  // must stay in step with the AnalyticsRepository constructor, because get passes its resolved
  // values through here positionally.
  public static AnalyticsRepository newInstance(ItemDao itemDao, MatchItemDao matchItemDao,
      WearLogDao wearLogDao, ClassDao classDao, SubClassDao subClassDao, ColorDao colorDao,
      ItemBrandDao itemBrandDao, ItemLocationDao itemLocationDao, TagDao tagDao,
      ItemWearStatsResolver itemWearStatsResolver) {
    return new AnalyticsRepository(itemDao, matchItemDao, wearLogDao, classDao, subClassDao, colorDao, itemBrandDao, itemLocationDao, tagDao, itemWearStatsResolver);
  }
}
