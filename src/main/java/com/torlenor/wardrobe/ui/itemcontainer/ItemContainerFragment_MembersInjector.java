/*
 * Fills an ItemContainerFragment's four injected fields, which are two repositories and two
 * managers, from providers. injectMembers() takes one value from each provider and hands it to a
 * static per-field setter. Each setter assigns the fragment field directly, so those fields must
 * be visible to this package. The static setters also let a caller set a single field without
 * building the injector.
 */
package com.torlenor.wardrobe.ui.itemcontainer;

import com.torlenor.wardrobe.data.prefs.PreferenceManager;
import com.torlenor.wardrobe.data.repository.MatchItemRepository;
import com.torlenor.wardrobe.data.repository.WearLogRepository;
import com.torlenor.wardrobe.ui.itemdetail.config.ItemDetailAttributeConfigManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ItemContainerFragment_MembersInjector implements MembersInjector<ItemContainerFragment> {
  private final Provider<WearLogRepository> wearLogRepositoryProvider;

  private final Provider<MatchItemRepository> matchItemRepositoryProvider;

  private final Provider<ItemDetailAttributeConfigManager> attributeConfigManagerProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  /**
   * Providers are only stored here; none is queried until injectMembers() runs.
   */
  public ItemContainerFragment_MembersInjector(Provider<WearLogRepository> wearLogRepositoryProvider,
      Provider<MatchItemRepository> matchItemRepositoryProvider,
      Provider<ItemDetailAttributeConfigManager> attributeConfigManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    this.wearLogRepositoryProvider = wearLogRepositoryProvider;
    this.matchItemRepositoryProvider = matchItemRepositoryProvider;
    this.attributeConfigManagerProvider = attributeConfigManagerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  public static MembersInjector<ItemContainerFragment> create(
      Provider<WearLogRepository> wearLogRepositoryProvider,
      Provider<MatchItemRepository> matchItemRepositoryProvider,
      Provider<ItemDetailAttributeConfigManager> attributeConfigManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    return new ItemContainerFragment_MembersInjector(wearLogRepositoryProvider, matchItemRepositoryProvider, attributeConfigManagerProvider, preferenceManagerProvider);
  }

  /**
   * Each call asks every provider again, so injecting the same fragment twice overwrites all four
   * fields with whatever the providers return at that time.
   */
  @Override
  public void injectMembers(ItemContainerFragment instance) {
    // The assignment order is fixed. If a provider throws, fields set before it keep their new
    // values and the later ones are left untouched.
    injectWearLogRepository(instance, wearLogRepositoryProvider.get());
    injectMatchItemRepository(instance, matchItemRepositoryProvider.get());
    injectAttributeConfigManager(instance, attributeConfigManagerProvider.get());
    injectPreferenceManager(instance, preferenceManagerProvider.get());
  }

  /**
   * Assigns without a null check, so a null passed in is stored as it is.
   */
  public static void injectWearLogRepository(ItemContainerFragment instance,
      WearLogRepository wearLogRepository) {
    instance.wearLogRepository = wearLogRepository;
  }

  public static void injectMatchItemRepository(ItemContainerFragment instance,
      MatchItemRepository matchItemRepository) {
    instance.matchItemRepository = matchItemRepository;
  }

  public static void injectAttributeConfigManager(ItemContainerFragment instance,
      ItemDetailAttributeConfigManager attributeConfigManager) {
    instance.attributeConfigManager = attributeConfigManager;
  }

  public static void injectPreferenceManager(ItemContainerFragment instance,
      PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }
}
