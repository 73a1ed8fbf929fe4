/*
 * Builds InspirationOverviewViewModel instances from providers of an InspirationRepository, a
 * WardrobeManager and a PreferenceManager. create and the constructor just keep the three
 * providers. get() resolves them at call time and passes the results to newInstance, which calls
 * the constructor in the same order. The same PreferenceManager type also reaches
 * InspirationOverviewFragment through its injector, so whether the fragment and its view model
 * share one instance depends on how that provider is scoped.
 */
package com.torlenor.wardrobe.ui.inspiration;

import com.torlenor.wardrobe.data.prefs.PreferenceManager;
import com.torlenor.wardrobe.data.repository.InspirationRepository;
import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InspirationOverviewViewModel_Factory implements Factory<InspirationOverviewViewModel> {
  private final Provider<InspirationRepository> inspirationRepositoryProvider;

  private final Provider<WardrobeManager> wardrobeManagerProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  public InspirationOverviewViewModel_Factory(
      Provider<InspirationRepository> inspirationRepositoryProvider,
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    this.inspirationRepositoryProvider = inspirationRepositoryProvider;
    this.wardrobeManagerProvider = wardrobeManagerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  @Override
  public InspirationOverviewViewModel get() {
    // The repository is fetched first, then the wardrobe manager, then the preference manager. If
    // any provider throws, the later ones are not called and no view model is built. Each call
    // yields a new view model.
    return newInstance(inspirationRepositoryProvider.get(), wardrobeManagerProvider.get(), preferenceManagerProvider.get());
  }

  public static InspirationOverviewViewModel_Factory create(
      Provider<InspirationRepository> inspirationRepositoryProvider,
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    return new InspirationOverviewViewModel_Factory(inspirationRepositoryProvider, wardrobeManagerProvider, preferenceManagerProvider);
  }

  /**
   * Builds the view model directly from values already in hand. The argument order must match the
   * constructor: repository, wardrobe manager, preference manager.
   */
  public static InspirationOverviewViewModel newInstance(
      InspirationRepository inspirationRepository, WardrobeManager wardrobeManager,
      PreferenceManager preferenceManager) {
    return new InspirationOverviewViewModel(inspirationRepository, wardrobeManager, preferenceManager);
  }
}
