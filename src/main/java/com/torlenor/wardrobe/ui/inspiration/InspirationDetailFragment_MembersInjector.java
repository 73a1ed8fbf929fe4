/*
 * Gives an InspirationDetailFragment its RefreshEventManager. The provider is stored at
 * construction, and injectMembers fetches one value from it on every call. That value goes to the
 * static setter, which callers can also invoke directly with a manager they already hold.
 */
package com.torlenor.wardrobe.ui.inspiration;

import com.torlenor.wardrobe.manager.RefreshEventManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InspirationDetailFragment_MembersInjector implements MembersInjector<InspirationDetailFragment> {
  private final Provider<RefreshEventManager> refreshEventManagerProvider;

  public InspirationDetailFragment_MembersInjector(
      Provider<RefreshEventManager> refreshEventManagerProvider) {
    this.refreshEventManagerProvider = refreshEventManagerProvider;
  }

  public static MembersInjector<InspirationDetailFragment> create(
      Provider<RefreshEventManager> refreshEventManagerProvider) {
    return new InspirationDetailFragment_MembersInjector(refreshEventManagerProvider);
  }

  @Override
  public void injectMembers(InspirationDetailFragment instance) {
    injectRefreshEventManager(instance, refreshEventManagerProvider.get());
  }

  public static void injectRefreshEventManager(InspirationDetailFragment instance,
      RefreshEventManager refreshEventManager) {
    // A plain field assignment: a null is stored unchecked and a repeated call overwrites the
    // field.
    instance.refreshEventManager = refreshEventManager;
  }
}
