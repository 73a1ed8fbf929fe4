/*
 * Supplies FilterRepository instances assembled from seven providers: the Context, the
 * MetadataRepository, ItemRepository and TagRepository, WardrobeManager, an OccassionDao and an
 * ItemFilterTypeConfigManager. Most of these are repositories or managers rather than DAOs, so one
 * get call can trigger the building of further objects through their own providers. get resolves
 * the providers in constructor order and passes them to newInstance. Nothing is cached here, so
 * each call returns a new FilterRepository.
 */
package com.torlenor.wardrobe.data.repository;

import android.content.Context;

import com.torlenor.wardrobe.data.dao.OccassionDao;
import com.torlenor.wardrobe.data.filterconfig.ItemFilterTypeConfigManager;
import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * The suppressions cover unchecked, raw-type and Kotlin-internal warnings and do not affect how
 * instances are built.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class FilterRepository_Factory implements Factory<FilterRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<MetadataRepository> metadataRepositoryProvider;

  private final Provider<ItemRepository> itemRepositoryProvider;

  private final Provider<TagRepository> tagRepositoryProvider;

  private final Provider<WardrobeManager> wardrobeManagerProvider;

  // The only DAO among the constructor arguments; the others are repositories, managers and the
  // Context.
  private final Provider<OccassionDao> occassionDaoProvider;

  private final Provider<ItemFilterTypeConfigManager> itemFilterTypeConfigManagerProvider;

  public FilterRepository_Factory(Provider<Context> contextProvider,
      Provider<MetadataRepository> metadataRepositoryProvider,
      Provider<ItemRepository> itemRepositoryProvider,
      Provider<TagRepository> tagRepositoryProvider,
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<OccassionDao> occassionDaoProvider,
      Provider<ItemFilterTypeConfigManager> itemFilterTypeConfigManagerProvider) {
    this.contextProvider = contextProvider;
    this.metadataRepositoryProvider = metadataRepositoryProvider;
    this.itemRepositoryProvider = itemRepositoryProvider;
    this.tagRepositoryProvider = tagRepositoryProvider;
    this.wardrobeManagerProvider = wardrobeManagerProvider;
    this.occassionDaoProvider = occassionDaoProvider;
    this.itemFilterTypeConfigManagerProvider = itemFilterTypeConfigManagerProvider;
  }

  // Seven lookups run left to right, Context first and the filter-type config manager last. If one
  // throws, the later ones are skipped and no FilterRepository is created.
  @Override
  public FilterRepository get() {
    return newInstance(contextProvider.get(), metadataRepositoryProvider.get(), itemRepositoryProvider.get(), tagRepositoryProvider.get(), wardrobeManagerProvider.get(), occassionDaoProvider.get(), itemFilterTypeConfigManagerProvider.get());
  }

  public static FilterRepository_Factory create(Provider<Context> contextProvider,
      Provider<MetadataRepository> metadataRepositoryProvider,
      Provider<ItemRepository> itemRepositoryProvider,
      Provider<TagRepository> tagRepositoryProvider,
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<OccassionDao> occassionDaoProvider,
      Provider<ItemFilterTypeConfigManager> itemFilterTypeConfigManagerProvider) {
    return new FilterRepository_Factory(contextProvider, metadataRepositoryProvider, itemRepositoryProvider, tagRepositoryProvider, wardrobeManagerProvider, occassionDaoProvider, itemFilterTypeConfigManagerProvider);
  }

  // Parameter order mirrors the FilterRepository constructor and the order in which get resolves
  // its providers.
  public static FilterRepository newInstance(Context context, MetadataRepository metadataRepository,
      ItemRepository itemRepository, TagRepository tagRepository, WardrobeManager wardrobeManager,
      OccassionDao occassionDao, ItemFilterTypeConfigManager itemFilterTypeConfigManager) {
    return new FilterRepository(context, metadataRepository, itemRepository, tagRepository, wardrobeManager, occassionDao, itemFilterTypeConfigManager);
  }
}
