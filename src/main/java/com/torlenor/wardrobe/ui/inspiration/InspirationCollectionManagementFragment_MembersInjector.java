/*
 * Gives an InspirationCollectionManagementFragment a WardrobeManager and a RefreshEventManager.
 * Both providers are stored at construction and queried only inside injectMembers, one get() per
 * field on every call. The wardrobe manager goes through the static setter of
 * BaseManagementFragment_MembersInjector, so the fragment must be accepted by that setter's
 * parameter type. The refresh manager is written by this class's own setter.
 */
package com.torlenor.wardrobe.ui.inspiration;

import com.torlenor.wardrobe.manager.RefreshEventManager;
import com.torlenor.wardrobe.manager.WardrobeManager;
import com.torlenor.wardrobe.ui.optionsmanagement.base.BaseManagementFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InspirationCollectionManagementFragment_MembersInjector implements MembersInjector<InspirationCollectionManagementFragment> {
  private final Provider<WardrobeManager> wardrobeManagerProvider;

  private final Provider<RefreshEventManager> refreshEventManagerProvider;

  public InspirationCollectionManagementFragment_MembersInjector(
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<RefreshEventManager> refreshEventManagerProvider) {
    this.wardrobeManagerProvider = wardrobeManagerProvider;
    this.refreshEventManagerProvider = refreshEventManagerProvider;
  }

  public static MembersInjector<InspirationCollectionManagementFragment> create(
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<RefreshEventManager> refreshEventManagerProvider) {
    return new InspirationCollectionManagementFragment_MembersInjector(wardrobeManagerProvider, refreshEventManagerProvider);
  }

  @Override
  public void injectMembers(InspirationCollectionManagementFragment instance) {
    // The wardrobe manager is written before the refresh manager. Because each call asks the
    // provider afresh, whether fragments share one manager depends on how the provider is scoped,
    // not on this class.
    BaseManagementFragment_MembersInjector.injectWardrobeManager(instance, wardrobeManagerProvider.get());
    injectRefreshEventManager(instance, refreshEventManagerProvider.get());
  }

  public static void injectRefreshEventManager(
      InspirationCollectionManagementFragment instance, RefreshEventManager refreshEventManager) {
    // A direct field assignment with no null check. A later injection replaces the earlier value.
    instance.refreshEventManager = refreshEventManager;
  }
}
