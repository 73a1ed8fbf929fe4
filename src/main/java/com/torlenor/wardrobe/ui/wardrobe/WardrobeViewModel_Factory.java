/*
 * Builds WardrobeViewModel instances from eight providers that are stored at construction. The
 * constructor and create only store the providers. get pulls one value from each provider and
 * passes them to newInstance, which calls the view model's constructor, so each call to get
 * returns a new view model. Callers that already hold the dependencies can call newInstance
 * directly.
 */
package com.torlenor.wardrobe.ui.wardrobe;

import android.content.Context;

import com.torlenor.wardrobe.data.prefs.PreferenceManager;
import com.torlenor.wardrobe.data.repository.ClassRepository;
import com.torlenor.wardrobe.data.repository.ItemLongWearRepository;
import com.torlenor.wardrobe.data.repository.ItemRepository;
import com.torlenor.wardrobe.data.repository.MetadataRepository;
import com.torlenor.wardrobe.manager.RefreshEventManager;
import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WardrobeViewModel_Factory implements Factory<WardrobeViewModel> {
  /**
   * Holding providers rather than values means no dependency is resolved until get runs.
   */
  private final Provider<Context> contextProvider;

  private final Provider<ClassRepository> classRepositoryProvider;

  private final Provider<WardrobeManager> wardrobeManagerProvider;

  private final Provider<ItemRepository> itemRepositoryProvider;

  private final Provider<ItemLongWearRepository> itemLongWearRepositoryProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<MetadataRepository> metadataRepositoryProvider;

  private final Provider<RefreshEventManager> refreshEventManagerProvider;

  public WardrobeViewModel_Factory(Provider<Context> contextProvider,
      Provider<ClassRepository> classRepositoryProvider,
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<ItemRepository> itemRepositoryProvider,
      Provider<ItemLongWearRepository> itemLongWearRepositoryProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<MetadataRepository> metadataRepositoryProvider,
      Provider<RefreshEventManager> refreshEventManagerProvider) {
    this.contextProvider = contextProvider;
    this.classRepositoryProvider = classRepositoryProvider;
    this.wardrobeManagerProvider = wardrobeManagerProvider;
    this.itemRepositoryProvider = itemRepositoryProvider;
    this.itemLongWearRepositoryProvider = itemLongWearRepositoryProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.metadataRepositoryProvider = metadataRepositoryProvider;
    this.refreshEventManagerProvider = refreshEventManagerProvider;
  }

  @Override
  public WardrobeViewModel get() {
    // Providers are read in the constructor's parameter order, from context to the refresh event
    // manager. Each call reads all eight again, so a provider without a scope gives each view
    // model its own objects.
    return newInstance(contextProvider.get(), classRepositoryProvider.get(), wardrobeManagerProvider.get(), itemRepositoryProvider.get(), itemLongWearRepositoryProvider.get(), preferenceManagerProvider.get(), metadataRepositoryProvider.get(), refreshEventManagerProvider.get());
  }

  /**
   * Static entry point that does the same as the constructor and takes the same eight providers in
   * the same order.
   */
  public static WardrobeViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ClassRepository> classRepositoryProvider,
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<ItemRepository> itemRepositoryProvider,
      Provider<ItemLongWearRepository> itemLongWearRepositoryProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<MetadataRepository> metadataRepositoryProvider,
      Provider<RefreshEventManager> refreshEventManagerProvider) {
    return new WardrobeViewModel_Factory(contextProvider, classRepositoryProvider, wardrobeManagerProvider, itemRepositoryProvider, itemLongWearRepositoryProvider, preferenceManagerProvider, metadataRepositoryProvider, refreshEventManagerProvider);
  }

  public static WardrobeViewModel newInstance(Context context, ClassRepository classRepository,
      WardrobeManager wardrobeManager, ItemRepository itemRepository,
      ItemLongWearRepository itemLongWearRepository, PreferenceManager preferenceManager,
      MetadataRepository metadataRepository, RefreshEventManager refreshEventManager) {
    // Arguments are positional, so their order must follow the WardrobeViewModel constructor.
    // Swapping two arguments of different types fails to compile, but the list stays tied to that
    // signature.
    return new WardrobeViewModel(context, classRepository, wardrobeManager, itemRepository, itemLongWearRepository, preferenceManager, metadataRepository, refreshEventManager);
  }
}
