/*
 * Builds ChangeEmailViewModel objects for Dagger from a single AuthRepository provider. Each get()
 * resolves that provider and calls newInstance, so a new view model comes back on every call.
 */
package com.torlenor.wardrobe.ui.auth;

import com.torlenor.wardrobe.data.repository.auth.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChangeEmailViewModel_Factory implements Factory<ChangeEmailViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  public ChangeEmailViewModel_Factory(Provider<AuthRepository> authRepositoryProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public ChangeEmailViewModel get() {
    return newInstance(authRepositoryProvider.get());
  }

  public static ChangeEmailViewModel_Factory create(
      Provider<AuthRepository> authRepositoryProvider) {
    return new ChangeEmailViewModel_Factory(authRepositoryProvider);
  }

  /**
   * Builds the view model directly from a repository the caller already holds, with no provider
   * involved.
   */
  public static ChangeEmailViewModel newInstance(AuthRepository authRepository) {
    return new ChangeEmailViewModel(authRepository);
  }
}
