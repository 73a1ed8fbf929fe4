/*
 * Builds WardrobeManagementViewModel instances from three providers that are stored at
 * construction. get reads each provider once per call and passes the values to newInstance, so
 * each call yields a new view model.
 */
package com.torlenor.wardrobe.ui.wardrobemanagement;

import com.torlenor.wardrobe.data.repository.WardrobeRepository;
import com.torlenor.wardrobe.data.repository.membership.MembershipQuotaGate;
import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WardrobeManagementViewModel_Factory implements Factory<WardrobeManagementViewModel> {
  private final Provider<WardrobeRepository> wardrobeRepositoryProvider;

  private final Provider<WardrobeManager> wardrobeManagerProvider;

  private final Provider<MembershipQuotaGate> membershipQuotaGateProvider;

  public WardrobeManagementViewModel_Factory(
      Provider<WardrobeRepository> wardrobeRepositoryProvider,
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<MembershipQuotaGate> membershipQuotaGateProvider) {
    this.wardrobeRepositoryProvider = wardrobeRepositoryProvider;
    this.wardrobeManagerProvider = wardrobeManagerProvider;
    this.membershipQuotaGateProvider = membershipQuotaGateProvider;
  }

  @Override
  public WardrobeManagementViewModel get() {
    // Reads go repository, manager, then quota gate, matching the constructor's order. Providers
    // without a scope give each view model its own objects.
    return newInstance(wardrobeRepositoryProvider.get(), wardrobeManagerProvider.get(), membershipQuotaGateProvider.get());
  }

  public static WardrobeManagementViewModel_Factory create(
      Provider<WardrobeRepository> wardrobeRepositoryProvider,
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<MembershipQuotaGate> membershipQuotaGateProvider) {
    return new WardrobeManagementViewModel_Factory(wardrobeRepositoryProvider, wardrobeManagerProvider, membershipQuotaGateProvider);
  }

  public static WardrobeManagementViewModel newInstance(WardrobeRepository wardrobeRepository,
      WardrobeManager wardrobeManager, MembershipQuotaGate membershipQuotaGate) {
    // Static, so callers that already hold the dependencies can build the view model without going
    // through providers.
    return new WardrobeManagementViewModel(wardrobeRepository, wardrobeManager, membershipQuotaGate);
  }
}
