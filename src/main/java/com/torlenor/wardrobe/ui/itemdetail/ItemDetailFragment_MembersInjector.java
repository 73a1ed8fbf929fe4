/*
 * Fills four fields of an ItemDetailFragment from providers. The constructor, or create, stores
 * one Provider per dependency. injectMembers then calls get on each provider in a fixed order and
 * passes each result to a static setter, which writes it straight into the fragment's field. The
 * static setters can also be called on their own to set a single field without going through the
 * providers.
 */
package com.torlenor.wardrobe.ui.itemdetail;

import com.torlenor.wardrobe.data.prefs.PreferenceManager;
import com.torlenor.wardrobe.data.repository.ItemLongWearRepository;
import com.torlenor.wardrobe.ui.itemdetail.config.ItemDetailAttributeConfigManager;
import com.torlenor.wardrobe.utils.ItemDetailDataParser;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ItemDetailFragment_MembersInjector implements MembersInjector<ItemDetailFragment> {
  /**
   * injectMembers asks each provider for a value every time it runs, so whether fragments share an
   * instance depends on how the provider is bound.
   */
  private final Provider<ItemDetailDataParser> dataParserProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<ItemDetailAttributeConfigManager> attributeConfigManagerProvider;

  private final Provider<ItemLongWearRepository> itemLongWearRepositoryProvider;

  public ItemDetailFragment_MembersInjector(Provider<ItemDetailDataParser> dataParserProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<ItemDetailAttributeConfigManager> attributeConfigManagerProvider,
      Provider<ItemLongWearRepository> itemLongWearRepositoryProvider) {
    this.dataParserProvider = dataParserProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.attributeConfigManagerProvider = attributeConfigManagerProvider;
    this.itemLongWearRepositoryProvider = itemLongWearRepositoryProvider;
  }

  public static MembersInjector<ItemDetailFragment> create(
      Provider<ItemDetailDataParser> dataParserProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<ItemDetailAttributeConfigManager> attributeConfigManagerProvider,
      Provider<ItemLongWearRepository> itemLongWearRepositoryProvider) {
    return new ItemDetailFragment_MembersInjector(dataParserProvider, preferenceManagerProvider, attributeConfigManagerProvider, itemLongWearRepositoryProvider);
  }

  @Override
  public void injectMembers(ItemDetailFragment instance) {
    injectDataParser(instance, dataParserProvider.get());
    injectPreferenceManager(instance, preferenceManagerProvider.get());
    injectAttributeConfigManager(instance, attributeConfigManagerProvider.get());
    injectItemLongWearRepository(instance, itemLongWearRepositoryProvider.get());
  }

  public static void injectDataParser(ItemDetailFragment instance,
      ItemDetailDataParser dataParser) {
    // Assigns the field directly, so the fragment's field must be visible from this package. The
    // value is stored as given, without a null check.
    instance.dataParser = dataParser;
  }

  public static void injectPreferenceManager(ItemDetailFragment instance,
      PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }

  public static void injectAttributeConfigManager(ItemDetailFragment instance,
      ItemDetailAttributeConfigManager attributeConfigManager) {
    instance.attributeConfigManager = attributeConfigManager;
  }

  public static void injectItemLongWearRepository(ItemDetailFragment instance,
      ItemLongWearRepository itemLongWearRepository) {
    instance.itemLongWearRepository = itemLongWearRepository;
  }
}
