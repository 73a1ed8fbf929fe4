/*
 * Gives an InspirationFragment a WardrobeManager and a RefreshEventManager. The two providers are
 * stored at construction. injectMembers fetches one value from each on every call and writes them
 * through this class's own static setters, wardrobe manager first. Each setter can also be called
 * on its own with a value the caller already holds.
 */
package com.torlenor.wardrobe.ui.inspiration;

import com.torlenor.wardrobe.manager.RefreshEventManager;
import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InspirationFragment_MembersInjector implements MembersInjector<InspirationFragment> {
  private final Provider<WardrobeManager> wardrobeManagerProvider;

  private final Provider<RefreshEventManager> refreshEventManagerProvider;

  public InspirationFragment_MembersInjector(Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<RefreshEventManager> refreshEventManagerProvider) {
    this.wardrobeManagerProvider = wardrobeManagerProvider;
    this.refreshEventManagerProvider = refreshEventManagerProvider;
  }

  public static MembersInjector<InspirationFragment> create(
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<RefreshEventManager> refreshEventManagerProvider) {
    return new InspirationFragment_MembersInjector(wardrobeManagerProvider, refreshEventManagerProvider);
  }

  @Override
  public void injectMembers(InspirationFragment instance) {
    // The wardrobe manager is fetched and set before the refresh manager. If the first provider
    // throws, the refresh manager is left unset.
    injectWardrobeManager(instance, wardrobeManagerProvider.get());
    injectRefreshEventManager(instance, refreshEventManagerProvider.get());
  }

  public static void injectWardrobeManager(InspirationFragment instance,
      WardrobeManager wardrobeManager) {
    // Direct field write with no null check. Repeated injection replaces the stored manager.
    instance.wardrobeManager = wardrobeManager;
  }

  public static void injectRefreshEventManager(InspirationFragment instance,
      RefreshEventManager refreshEventManager) {
    instance.refreshEventManager = refreshEventManager;
  }
}
