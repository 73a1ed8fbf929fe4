/*
 * Fills four dependency fields of an already-created PinEditorActivity from providers handed in at
 * construction. The constructor and create only keep the providers, so nothing is resolved yet.
 * injectMembers then takes one value from each provider and passes it to the matching static
 * setter, which writes the field. Each static setter can also be called on its own to set a single
 * field.
 */
package com.torlenor.wardrobe.ui.pin;

import com.torlenor.wardrobe.data.dao.OccassionDao;
import com.torlenor.wardrobe.data.repository.ItemRepository;
import com.torlenor.wardrobe.data.repository.MatchItemRepository;
import com.torlenor.wardrobe.manager.RefreshEventManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PinEditorActivity_MembersInjector implements MembersInjector<PinEditorActivity> {
  private final Provider<MatchItemRepository> matchItemRepositoryProvider;

  private final Provider<OccassionDao> occassionDaoProvider;

  private final Provider<ItemRepository> itemRepositoryProvider;

  private final Provider<RefreshEventManager> refreshEventManagerProvider;

  public PinEditorActivity_MembersInjector(
      Provider<MatchItemRepository> matchItemRepositoryProvider,
      Provider<OccassionDao> occassionDaoProvider, Provider<ItemRepository> itemRepositoryProvider,
      Provider<RefreshEventManager> refreshEventManagerProvider) {
    this.matchItemRepositoryProvider = matchItemRepositoryProvider;
    this.occassionDaoProvider = occassionDaoProvider;
    this.itemRepositoryProvider = itemRepositoryProvider;
    this.refreshEventManagerProvider = refreshEventManagerProvider;
  }

  /**
   * Static counterpart of the constructor; it calls no provider, so a missing binding only
   * surfaces when injectMembers runs.
   */
  public static MembersInjector<PinEditorActivity> create(
      Provider<MatchItemRepository> matchItemRepositoryProvider,
      Provider<OccassionDao> occassionDaoProvider, Provider<ItemRepository> itemRepositoryProvider,
      Provider<RefreshEventManager> refreshEventManagerProvider) {
    return new PinEditorActivity_MembersInjector(matchItemRepositoryProvider, occassionDaoProvider, itemRepositoryProvider, refreshEventManagerProvider);
  }

  @Override
  public void injectMembers(PinEditorActivity instance) {
    // Providers are queried once each, in this fixed order; if one throws, the fields written
    // before it stay set and the later ones keep their previous values.
    injectMatchItemRepository(instance, matchItemRepositoryProvider.get());
    injectOccassionDao(instance, occassionDaoProvider.get());
    injectItemRepository(instance, itemRepositoryProvider.get());
    injectRefreshEventManager(instance, refreshEventManagerProvider.get());
  }

  /**
   * Writes the field directly, so the activity's field must be accessible from this package; null
   * is stored unchanged.
   */
  public static void injectMatchItemRepository(PinEditorActivity instance,
      MatchItemRepository matchItemRepository) {
    instance.matchItemRepository = matchItemRepository;
  }

  public static void injectOccassionDao(PinEditorActivity instance, OccassionDao occassionDao) {
    instance.occassionDao = occassionDao;
  }

  public static void injectItemRepository(PinEditorActivity instance,
      ItemRepository itemRepository) {
    instance.itemRepository = itemRepository;
  }

  public static void injectRefreshEventManager(PinEditorActivity instance,
      RefreshEventManager refreshEventManager) {
    instance.refreshEventManager = refreshEventManager;
  }
}
