/*
 * Sets a MatchOverviewFragment's refresh event manager and preference manager from two Providers,
 * following Dagger's MembersInjector contract. create() and the constructor only store the
 * providers. injectMembers resolves them at call time and hands each value to its static setter,
 * which assigns the fragment's package-visible field directly.
 */
package com.torlenor.wardrobe.ui.matchoverview;

import com.torlenor.wardrobe.data.prefs.PreferenceManager;
import com.torlenor.wardrobe.manager.RefreshEventManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MatchOverviewFragment_MembersInjector implements MembersInjector<MatchOverviewFragment> {
  private final Provider<RefreshEventManager> refreshEventManagerProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  public MatchOverviewFragment_MembersInjector(
      Provider<RefreshEventManager> refreshEventManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    this.refreshEventManagerProvider = refreshEventManagerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  public static MembersInjector<MatchOverviewFragment> create(
      Provider<RefreshEventManager> refreshEventManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    return new MatchOverviewFragment_MembersInjector(refreshEventManagerProvider, preferenceManagerProvider);
  }

  @Override
  public void injectMembers(MatchOverviewFragment instance) {
    // The refresh event manager is assigned before the preference manager, so if the second
    // provider throws, only the first field has been set.
    injectRefreshEventManager(instance, refreshEventManagerProvider.get());
    injectPreferenceManager(instance, preferenceManagerProvider.get());
  }

  public static void injectRefreshEventManager(MatchOverviewFragment instance,
      RefreshEventManager refreshEventManager) {
    // This is a plain assignment with no checks, so calling it again replaces the earlier
    // reference.
    instance.refreshEventManager = refreshEventManager;
  }

  public static void injectPreferenceManager(MatchOverviewFragment instance,
      PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }
}
