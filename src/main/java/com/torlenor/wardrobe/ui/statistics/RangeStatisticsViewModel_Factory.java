/*
 * Builds RangeStatisticsViewModel objects for Dagger from a Context provider and an
 * AnalyticsRepository provider. create() only keeps both providers. get() resolves one value from
 * each and passes them to newInstance, which calls the constructor, so each get() yields a new
 * view model.
 */
package com.torlenor.wardrobe.ui.statistics;

import android.content.Context;

import com.torlenor.wardrobe.data.repository.AnalyticsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RangeStatisticsViewModel_Factory implements Factory<RangeStatisticsViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<AnalyticsRepository> analyticsRepositoryProvider;

  public RangeStatisticsViewModel_Factory(Provider<Context> contextProvider,
      Provider<AnalyticsRepository> analyticsRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.analyticsRepositoryProvider = analyticsRepositoryProvider;
  }

  @Override
  public RangeStatisticsViewModel get() {
    return newInstance(contextProvider.get(), analyticsRepositoryProvider.get());
  }

  public static RangeStatisticsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<AnalyticsRepository> analyticsRepositoryProvider) {
    return new RangeStatisticsViewModel_Factory(contextProvider, analyticsRepositoryProvider);
  }

  /**
   * Can also be called directly with values already in hand, without the providers.
   */
  public static RangeStatisticsViewModel newInstance(Context context,
      AnalyticsRepository analyticsRepository) {
    return new RangeStatisticsViewModel(context, analyticsRepository);
  }
}
