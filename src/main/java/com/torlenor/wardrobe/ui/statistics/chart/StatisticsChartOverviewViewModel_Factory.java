/*
 * Builds StatisticsChartOverviewViewModel instances for Dagger from a StatisticsChartRepository
 * and a WardrobeManager, both reached through javax.inject providers. The constructor only stores
 * the providers, and each get() call asks both of them again and builds a new view model, so
 * whether two view models share a repository depends on how those providers are scoped.
 */
package com.torlenor.wardrobe.ui.statistics.chart;

import com.torlenor.wardrobe.data.repository.StatisticsChartRepository;
import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StatisticsChartOverviewViewModel_Factory implements Factory<StatisticsChartOverviewViewModel> {
  private final Provider<StatisticsChartRepository> repositoryProvider;

  private final Provider<WardrobeManager> wardrobeManagerProvider;

  public StatisticsChartOverviewViewModel_Factory(
      Provider<StatisticsChartRepository> repositoryProvider,
      Provider<WardrobeManager> wardrobeManagerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.wardrobeManagerProvider = wardrobeManagerProvider;
  }

  @Override
  public StatisticsChartOverviewViewModel get() {
    // The repository is fetched before the manager, in the order the view model constructor takes
    // them.
    return newInstance(repositoryProvider.get(), wardrobeManagerProvider.get());
  }

  public static StatisticsChartOverviewViewModel_Factory create(
      Provider<StatisticsChartRepository> repositoryProvider,
      Provider<WardrobeManager> wardrobeManagerProvider) {
    return new StatisticsChartOverviewViewModel_Factory(repositoryProvider, wardrobeManagerProvider);
  }

  /**
   * Static entry point for callers that already hold both dependencies and need no providers.
   */
  public static StatisticsChartOverviewViewModel newInstance(StatisticsChartRepository repository,
      WardrobeManager wardrobeManager) {
    return new StatisticsChartOverviewViewModel(repository, wardrobeManager);
  }
}
