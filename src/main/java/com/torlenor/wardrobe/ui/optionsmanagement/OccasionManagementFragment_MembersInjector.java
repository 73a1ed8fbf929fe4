/*
 * Fills an OccasionManagementFragment's dependency fields from two providers. Each injectMembers
 * call fetches one WardrobeManager and one RefreshEventManager. The first goes in through the
 * base-class injector and the second through this class's static setter. The static create and
 * injectRefreshEventManager methods let callers build the injector, or set one field directly,
 * without providers.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

import com.torlenor.wardrobe.manager.RefreshEventManager;
import com.torlenor.wardrobe.manager.WardrobeManager;
import com.torlenor.wardrobe.ui.optionsmanagement.base.BaseManagementFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OccasionManagementFragment_MembersInjector implements MembersInjector<OccasionManagementFragment> {
  private final Provider<WardrobeManager> wardrobeManagerProvider;

  private final Provider<RefreshEventManager> refreshEventManagerProvider;

  public OccasionManagementFragment_MembersInjector(
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<RefreshEventManager> refreshEventManagerProvider) {
    this.wardrobeManagerProvider = wardrobeManagerProvider;
    this.refreshEventManagerProvider = refreshEventManagerProvider;
  }

  public static MembersInjector<OccasionManagementFragment> create(
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<RefreshEventManager> refreshEventManagerProvider) {
    return new OccasionManagementFragment_MembersInjector(wardrobeManagerProvider, refreshEventManagerProvider);
  }

  @Override
  public void injectMembers(OccasionManagementFragment instance) {
    // The inherited field is written first, then the subclass field; each provider is asked once
    // per call.
    BaseManagementFragment_MembersInjector.injectWardrobeManager(instance, wardrobeManagerProvider.get());
    injectRefreshEventManager(instance, refreshEventManagerProvider.get());
  }

  public static void injectRefreshEventManager(OccasionManagementFragment instance,
      RefreshEventManager refreshEventManager) {
    // A direct assignment from the same package, so the field cannot be private; no null check is
    // made.
    instance.refreshEventManager = refreshEventManager;
  }
}
