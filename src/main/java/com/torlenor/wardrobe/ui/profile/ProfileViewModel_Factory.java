/*
 * Builds ProfileViewModel instances from five providers given to the constructor or create.
 * Calling get resolves every provider and passes the values to newInstance, which invokes the view
 * model's constructor. newInstance is static, so a caller that already holds the five dependencies
 * can build the view model without any providers.
 */
package com.torlenor.wardrobe.ui.profile;

import android.app.Application;

import com.torlenor.wardrobe.data.repository.AnalyticsRepository;
import com.torlenor.wardrobe.data.repository.DataRecoveryRepository;
import com.torlenor.wardrobe.data.repository.membership.MembershipStateProvider;
import com.torlenor.wardrobe.data.repository.membership.StoreMembershipService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<AnalyticsRepository> analyticsRepositoryProvider;

  private final Provider<DataRecoveryRepository> dataRecoveryRepositoryProvider;

  /**
   * Holds a javax.inject Provider wrapping a MembershipStateProvider; the field is named after the
   * dependency type rather than the wrapper.
   */
  private final Provider<MembershipStateProvider> membershipStateProvider;

  private final Provider<StoreMembershipService> storeMembershipServiceProvider;

  public ProfileViewModel_Factory(Provider<Application> applicationProvider,
      Provider<AnalyticsRepository> analyticsRepositoryProvider,
      Provider<DataRecoveryRepository> dataRecoveryRepositoryProvider,
      Provider<MembershipStateProvider> membershipStateProvider,
      Provider<StoreMembershipService> storeMembershipServiceProvider) {
    this.applicationProvider = applicationProvider;
    this.analyticsRepositoryProvider = analyticsRepositoryProvider;
    this.dataRecoveryRepositoryProvider = dataRecoveryRepositoryProvider;
    this.membershipStateProvider = membershipStateProvider;
    this.storeMembershipServiceProvider = storeMembershipServiceProvider;
  }

  @Override
  public ProfileViewModel get() {
    // Every call resolves all five providers in argument order and returns a new view model; the
    // factory keeps no instance between calls.
    return newInstance(applicationProvider.get(), analyticsRepositoryProvider.get(), dataRecoveryRepositoryProvider.get(), membershipStateProvider.get(), storeMembershipServiceProvider.get());
  }

  public static ProfileViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<AnalyticsRepository> analyticsRepositoryProvider,
      Provider<DataRecoveryRepository> dataRecoveryRepositoryProvider,
      Provider<MembershipStateProvider> membershipStateProvider,
      Provider<StoreMembershipService> storeMembershipServiceProvider) {
    // Only stores the providers; none of them is called until get.
    return new ProfileViewModel_Factory(applicationProvider, analyticsRepositoryProvider, dataRecoveryRepositoryProvider, membershipStateProvider, storeMembershipServiceProvider);
  }

  /**
   * Argument order must match the ProfileViewModel constructor, since the values are passed
   * straight through.
   */
  public static ProfileViewModel newInstance(Application application,
      AnalyticsRepository analyticsRepository, DataRecoveryRepository dataRecoveryRepository,
      MembershipStateProvider membershipStateProvider,
      StoreMembershipService storeMembershipService) {
    return new ProfileViewModel(application, analyticsRepository, dataRecoveryRepository, membershipStateProvider, storeMembershipService);
  }
}
