/*
 * Gives an InspirationOverviewFragment a PreferenceManager and a RefreshEventManager. The two
 * providers are stored at construction and queried only inside injectMembers. Each call fetches a
 * fresh value from each provider and writes it through the matching static setter, preferences
 * first. Either setter can also be called on its own.
 */
package com.torlenor.wardrobe.ui.inspiration;

import com.torlenor.wardrobe.data.prefs.PreferenceManager;
import com.torlenor.wardrobe.manager.RefreshEventManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InspirationOverviewFragment_MembersInjector implements MembersInjector<InspirationOverviewFragment> {
  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<RefreshEventManager> refreshEventManagerProvider;

  public InspirationOverviewFragment_MembersInjector(
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<RefreshEventManager> refreshEventManagerProvider) {
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.refreshEventManagerProvider = refreshEventManagerProvider;
  }

  public static MembersInjector<InspirationOverviewFragment> create(
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<RefreshEventManager> refreshEventManagerProvider) {
    return new InspirationOverviewFragment_MembersInjector(preferenceManagerProvider, refreshEventManagerProvider);
  }

  @Override
  public void injectMembers(InspirationOverviewFragment instance) {
    // The preference manager is resolved and assigned first. If its provider throws, the refresh
    // manager is never fetched or set.
    injectPreferenceManager(instance, preferenceManagerProvider.get());
    injectRefreshEventManager(instance, refreshEventManagerProvider.get());
  }

  public static void injectPreferenceManager(InspirationOverviewFragment instance,
      PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }

  public static void injectRefreshEventManager(InspirationOverviewFragment instance,
      RefreshEventManager refreshEventManager) {
    // A plain assignment: a null is stored as is, and the field must be visible from this package.
    instance.refreshEventManager = refreshEventManager;
  }
}
