/*
 * Builds StatisticsChartYearlyViewModel instances for Dagger from a StatisticsChartRepository, a
 * WardrobeManager and an androidx SavedStateHandle, each reached through a javax.inject provider.
 * The constructor only stores the providers, and each get() call reads all three again and builds
 * a new view model. The SavedStateHandle is what this view model needs beyond the overview one,
 * and its provider decides which saved state the view model sees.
 */
package com.torlenor.wardrobe.ui.statistics.chart;

import androidx.lifecycle.SavedStateHandle;

import com.torlenor.wardrobe.data.repository.StatisticsChartRepository;
import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StatisticsChartYearlyViewModel_Factory implements Factory<StatisticsChartYearlyViewModel> {
  private final Provider<StatisticsChartRepository> repositoryProvider;

  private final Provider<WardrobeManager> wardrobeManagerProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public StatisticsChartYearlyViewModel_Factory(
      Provider<StatisticsChartRepository> repositoryProvider,
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.repositoryProvider = repositoryProvider;
    this.wardrobeManagerProvider = wardrobeManagerProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public StatisticsChartYearlyViewModel get() {
    // Providers are read in constructor order: repository, manager, then saved state handle.
    return newInstance(repositoryProvider.get(), wardrobeManagerProvider.get(), savedStateHandleProvider.get());
  }

  public static StatisticsChartYearlyViewModel_Factory create(
      Provider<StatisticsChartRepository> repositoryProvider,
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new StatisticsChartYearlyViewModel_Factory(repositoryProvider, wardrobeManagerProvider, savedStateHandleProvider);
  }

  /**
   * Static entry point for callers that already hold all three dependencies and need no providers.
   */
  public static StatisticsChartYearlyViewModel newInstance(StatisticsChartRepository repository,
      WardrobeManager wardrobeManager, SavedStateHandle savedStateHandle) {
    return new StatisticsChartYearlyViewModel(repository, wardrobeManager, savedStateHandle);
  }
}
