/*
 * Builds SeasonStatisticsViewModel objects for Dagger from a Context provider and a
 * ClassRepository provider. create() only keeps both providers. get() resolves one value from each
 * and passes them to newInstance, which runs the constructor, so each get() returns a new view
 * model.
 */
package com.torlenor.wardrobe.ui.statistics;

import android.content.Context;

import com.torlenor.wardrobe.data.repository.ClassRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SeasonStatisticsViewModel_Factory implements Factory<SeasonStatisticsViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ClassRepository> classRepositoryProvider;

  public SeasonStatisticsViewModel_Factory(Provider<Context> contextProvider,
      Provider<ClassRepository> classRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.classRepositoryProvider = classRepositoryProvider;
  }

  @Override
  public SeasonStatisticsViewModel get() {
    return newInstance(contextProvider.get(), classRepositoryProvider.get());
  }

  public static SeasonStatisticsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ClassRepository> classRepositoryProvider) {
    return new SeasonStatisticsViewModel_Factory(contextProvider, classRepositoryProvider);
  }

  /**
   * Can be called directly with ready values, without the providers.
   */
  public static SeasonStatisticsViewModel newInstance(Context context,
      ClassRepository classRepository) {
    return new SeasonStatisticsViewModel(context, classRepository);
  }
}
