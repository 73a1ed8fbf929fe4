/*
 * Builds InspirationContainerViewModel instances from an InspirationRepository provider and a
 * WardrobeManager provider. create only stores the two providers. get() resolves them at call time
 * and passes the results to newInstance, which calls the constructor.
 */
package com.torlenor.wardrobe.ui.inspiration;

import com.torlenor.wardrobe.data.repository.InspirationRepository;
import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InspirationContainerViewModel_Factory implements Factory<InspirationContainerViewModel> {
  private final Provider<InspirationRepository> inspirationRepositoryProvider;

  private final Provider<WardrobeManager> wardrobeManagerProvider;

  public InspirationContainerViewModel_Factory(
      Provider<InspirationRepository> inspirationRepositoryProvider,
      Provider<WardrobeManager> wardrobeManagerProvider) {
    this.inspirationRepositoryProvider = inspirationRepositoryProvider;
    this.wardrobeManagerProvider = wardrobeManagerProvider;
  }

  @Override
  public InspirationContainerViewModel get() {
    // The repository is fetched before the wardrobe manager, in constructor order. Each call
    // returns a fresh view model, so any sharing comes from how the caller caches it.
    return newInstance(inspirationRepositoryProvider.get(), wardrobeManagerProvider.get());
  }

  public static InspirationContainerViewModel_Factory create(
      Provider<InspirationRepository> inspirationRepositoryProvider,
      Provider<WardrobeManager> wardrobeManagerProvider) {
    return new InspirationContainerViewModel_Factory(inspirationRepositoryProvider, wardrobeManagerProvider);
  }

  /**
   * Builds the view model from values the caller already holds, without touching any provider.
   */
  public static InspirationContainerViewModel newInstance(
      InspirationRepository inspirationRepository, WardrobeManager wardrobeManager) {
    return new InspirationContainerViewModel(inspirationRepository, wardrobeManager);
  }
}
