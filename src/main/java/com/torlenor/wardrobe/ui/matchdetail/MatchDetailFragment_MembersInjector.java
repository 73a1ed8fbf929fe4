/*
 * Sets three fields on a MatchDetailFragment from Providers, following Dagger's MembersInjector
 * contract: its data parser, item DAO and refresh event manager. The constructor and create() only
 * store the providers. injectMembers resolves each provider and routes the value through a
 * matching static setter. The setters assign package-visible fields directly and can also be
 * called one at a time with instances already in hand.
 */
package com.torlenor.wardrobe.ui.matchdetail;

import com.torlenor.wardrobe.data.dao.ItemDao;
import com.torlenor.wardrobe.manager.RefreshEventManager;
import com.torlenor.wardrobe.utils.MatchDetailDataParser;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MatchDetailFragment_MembersInjector implements MembersInjector<MatchDetailFragment> {
  /**
   * Holding providers rather than values defers resolution until injectMembers runs, and each
   * injection fetches the values again.
   */
  private final Provider<MatchDetailDataParser> dataParserProvider;

  private final Provider<ItemDao> itemDaoProvider;

  private final Provider<RefreshEventManager> refreshEventManagerProvider;

  public MatchDetailFragment_MembersInjector(Provider<MatchDetailDataParser> dataParserProvider,
      Provider<ItemDao> itemDaoProvider,
      Provider<RefreshEventManager> refreshEventManagerProvider) {
    this.dataParserProvider = dataParserProvider;
    this.itemDaoProvider = itemDaoProvider;
    this.refreshEventManagerProvider = refreshEventManagerProvider;
  }

  public static MembersInjector<MatchDetailFragment> create(
      Provider<MatchDetailDataParser> dataParserProvider, Provider<ItemDao> itemDaoProvider,
      Provider<RefreshEventManager> refreshEventManagerProvider) {
    return new MatchDetailFragment_MembersInjector(dataParserProvider, itemDaoProvider, refreshEventManagerProvider);
  }

  @Override
  public void injectMembers(MatchDetailFragment instance) {
    // The fields are assigned one after another in this order. If a later provider throws, the
    // earlier fields stay assigned and the fragment is left partly injected.
    injectDataParser(instance, dataParserProvider.get());
    injectItemDao(instance, itemDaoProvider.get());
    injectRefreshEventManager(instance, refreshEventManagerProvider.get());
  }

  /**
   * There is no null check, so whatever value is passed, including null, is stored as it is.
   */
  public static void injectDataParser(MatchDetailFragment instance, MatchDetailDataParser dataParser) {
    instance.dataParser = dataParser;
  }

  public static void injectItemDao(MatchDetailFragment instance, ItemDao itemDao) {
    instance.itemDao = itemDao;
  }

  public static void injectRefreshEventManager(MatchDetailFragment instance,
      RefreshEventManager refreshEventManager) {
    instance.refreshEventManager = refreshEventManager;
  }
}
