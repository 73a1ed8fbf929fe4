/*
 * Builds DeleteAccountViewModel objects for Dagger from one AuthRepository provider. Each get()
 * resolves the provider and passes the repository to newInstance, so every call returns a new view
 * model.
 */
package com.torlenor.wardrobe.ui.auth;

import com.torlenor.wardrobe.data.repository.auth.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeleteAccountViewModel_Factory implements Factory<DeleteAccountViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  public DeleteAccountViewModel_Factory(Provider<AuthRepository> authRepositoryProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public DeleteAccountViewModel get() {
    return newInstance(authRepositoryProvider.get());
  }

  public static DeleteAccountViewModel_Factory create(
      Provider<AuthRepository> authRepositoryProvider) {
    return new DeleteAccountViewModel_Factory(authRepositoryProvider);
  }

  /**
   * Builds the view model directly from a repository the caller already holds, without a provider.
   */
  public static DeleteAccountViewModel newInstance(AuthRepository authRepository) {
    return new DeleteAccountViewModel(authRepository);
  }
}
