/*
 * Builds InspirationCollectionManagementViewModel instances from a Context provider and an
 * InspirationRepository provider. create only stores the providers, so nothing is fetched until
 * get() runs. get() then resolves both providers and passes the results to newInstance, which
 * calls the constructor.
 */
package com.torlenor.wardrobe.ui.inspiration;

import android.content.Context;

import com.torlenor.wardrobe.data.repository.InspirationRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InspirationCollectionManagementViewModel_Factory implements Factory<InspirationCollectionManagementViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<InspirationRepository> inspirationRepositoryProvider;

  public InspirationCollectionManagementViewModel_Factory(Provider<Context> contextProvider,
      Provider<InspirationRepository> inspirationRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.inspirationRepositoryProvider = inspirationRepositoryProvider;
  }

  @Override
  public InspirationCollectionManagementViewModel get() {
    // The context is fetched first and the repository second, matching the constructor's parameter
    // order. Every call builds a new view model.
    return newInstance(contextProvider.get(), inspirationRepositoryProvider.get());
  }

  public static InspirationCollectionManagementViewModel_Factory create(
      Provider<Context> contextProvider,
      Provider<InspirationRepository> inspirationRepositoryProvider) {
    return new InspirationCollectionManagementViewModel_Factory(contextProvider, inspirationRepositoryProvider);
  }

  /**
   * Lets a caller that already holds both dependencies build the view model without going through
   * providers.
   */
  public static InspirationCollectionManagementViewModel newInstance(Context context, InspirationRepository inspirationRepository) {
    return new InspirationCollectionManagementViewModel(context, inspirationRepository);
  }
}
