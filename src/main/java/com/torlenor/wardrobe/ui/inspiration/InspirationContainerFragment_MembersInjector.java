/*
 * Gives an InspirationContainerFragment its RefreshEventManager. The provider is kept from
 * construction, and injectMembers calls get() on it once per injection. The static setter can also
 * be used directly by a caller that already has a manager.
 */
package com.torlenor.wardrobe.ui.inspiration;

import com.torlenor.wardrobe.manager.RefreshEventManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InspirationContainerFragment_MembersInjector implements MembersInjector<InspirationContainerFragment> {
  private final Provider<RefreshEventManager> refreshEventManagerProvider;

  public InspirationContainerFragment_MembersInjector(
      Provider<RefreshEventManager> refreshEventManagerProvider) {
    this.refreshEventManagerProvider = refreshEventManagerProvider;
  }

  public static MembersInjector<InspirationContainerFragment> create(
      Provider<RefreshEventManager> refreshEventManagerProvider) {
    return new InspirationContainerFragment_MembersInjector(refreshEventManagerProvider);
  }

  @Override
  public void injectMembers(InspirationContainerFragment instance) {
    injectRefreshEventManager(instance, refreshEventManagerProvider.get());
  }

  public static void injectRefreshEventManager(InspirationContainerFragment instance,
      RefreshEventManager refreshEventManager) {
    // Writes the field directly without a null check, so the field must be visible from this
    // package.
    instance.refreshEventManager = refreshEventManager;
  }
}
