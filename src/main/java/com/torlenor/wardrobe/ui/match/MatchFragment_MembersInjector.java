/*
 * Sets three fields of a MatchFragment (wardrobeManager, refreshEventManager and
 * preferenceManager) from Providers held by this injector. injectMembers pulls one instance from
 * each Provider and hands it to the matching static setter. The setters can also be called on
 * their own to place chosen instances. Each setter writes its field directly, so none of those
 * fields can be private.
 */
package com.torlenor.wardrobe.ui.match;

import com.torlenor.wardrobe.data.prefs.PreferenceManager;
import com.torlenor.wardrobe.manager.RefreshEventManager;
import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MatchFragment_MembersInjector implements MembersInjector<MatchFragment> {
  private final Provider<WardrobeManager> wardrobeManagerProvider;

  private final Provider<RefreshEventManager> refreshEventManagerProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  /**
   * The Providers are only stored here. No instance is created until injectMembers runs.
   */
  public MatchFragment_MembersInjector(Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<RefreshEventManager> refreshEventManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    this.wardrobeManagerProvider = wardrobeManagerProvider;
    this.refreshEventManagerProvider = refreshEventManagerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  public static MembersInjector<MatchFragment> create(
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<RefreshEventManager> refreshEventManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    return new MatchFragment_MembersInjector(wardrobeManagerProvider, refreshEventManagerProvider, preferenceManagerProvider);
  }

  @Override
  public void injectMembers(MatchFragment instance) {
    // Fields are set in this order, and each get() happens at injection time. If one Provider
    // throws, the fields after it stay unset.
    injectWardrobeManager(instance, wardrobeManagerProvider.get());
    injectRefreshEventManager(instance, refreshEventManagerProvider.get());
    injectPreferenceManager(instance, preferenceManagerProvider.get());
  }

  public static void injectWardrobeManager(MatchFragment instance,
      WardrobeManager wardrobeManager) {
    instance.wardrobeManager = wardrobeManager;
  }

  public static void injectRefreshEventManager(MatchFragment instance,
      RefreshEventManager refreshEventManager) {
    instance.refreshEventManager = refreshEventManager;
  }

  public static void injectPreferenceManager(MatchFragment instance,
      PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }
}
