/*
 * Builds AccountCenterViewModel objects for Dagger from three providers, one each for
 * AuthRepository, MembershipStateProvider and Context, kept in final fields. Each call to get()
 * resolves all three providers at that moment and passes the results to the static newInstance, so
 * every call yields a new view model. create() does no more than wrap the providers it is given.
 */
package com.torlenor.wardrobe.ui.auth;

import android.content.Context;

import com.torlenor.wardrobe.data.repository.auth.AuthRepository;
import com.torlenor.wardrobe.data.repository.membership.MembershipStateProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AccountCenterViewModel_Factory implements Factory<AccountCenterViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<MembershipStateProvider> membershipStateProvider;

  private final Provider<Context> contextProvider;

  public AccountCenterViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<MembershipStateProvider> membershipStateProvider,
      Provider<Context> contextProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.membershipStateProvider = membershipStateProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public AccountCenterViewModel get() {
    // Providers are read on every call in constructor order. Whether they return shared or new
    // objects depends on their own bindings.
    return newInstance(authRepositoryProvider.get(), membershipStateProvider.get(), contextProvider.get());
  }

  public static AccountCenterViewModel_Factory create(
      Provider<AuthRepository> authRepositoryProvider,
      Provider<MembershipStateProvider> membershipStateProvider,
      Provider<Context> contextProvider) {
    return new AccountCenterViewModel_Factory(authRepositoryProvider, membershipStateProvider, contextProvider);
  }

  /**
   * Lets callers that already hold the three dependencies build the view model without going
   * through providers.
   */
  public static AccountCenterViewModel newInstance(AuthRepository authRepository,
      MembershipStateProvider membershipStateProvider, Context context) {
    return new AccountCenterViewModel(authRepository, membershipStateProvider, context);
  }
}
