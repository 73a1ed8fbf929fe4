/*
 * Builds InspirationViewModel for Dagger by taking a Context, an InspirationRepository and a
 * WardrobeManager from their providers and passing them to the view model's constructor. get()
 * asks each provider again on every call, so each call yields a new view model. newInstance() does
 * the construction when the caller already holds the dependencies.
 */
package com.torlenor.wardrobe.ui.inspiration;

import android.content.Context;

import com.torlenor.wardrobe.data.repository.InspirationRepository;
import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InspirationViewModel_Factory implements Factory<InspirationViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<InspirationRepository> inspirationRepositoryProvider;

  private final Provider<WardrobeManager> wardrobeManagerProvider;

  public InspirationViewModel_Factory(Provider<Context> contextProvider,
      Provider<InspirationRepository> inspirationRepositoryProvider,
      Provider<WardrobeManager> wardrobeManagerProvider) {
    this.contextProvider = contextProvider;
    this.inspirationRepositoryProvider = inspirationRepositoryProvider;
    this.wardrobeManagerProvider = wardrobeManagerProvider;
  }

  @Override
  public InspirationViewModel get() {
    // Java evaluates these arguments left to right, so if a provider throws, the later providers
    // are not queried and no view model is created.
    return newInstance(contextProvider.get(), inspirationRepositoryProvider.get(), wardrobeManagerProvider.get());
  }

  public static InspirationViewModel_Factory create(Provider<Context> contextProvider,
      Provider<InspirationRepository> inspirationRepositoryProvider,
      Provider<WardrobeManager> wardrobeManagerProvider) {
    return new InspirationViewModel_Factory(contextProvider, inspirationRepositoryProvider, wardrobeManagerProvider);
  }

  public static InspirationViewModel newInstance(Context context,
      InspirationRepository inspirationRepository, WardrobeManager wardrobeManager) {
    return new InspirationViewModel(context, inspirationRepository, wardrobeManager);
  }
}
