/*
 * Builds RatingStatisticsViewModel objects for Dagger from a Context provider and a
 * ClassRepository provider. create() only stores the providers. get() resolves one value from each
 * and hands them to newInstance, which calls the constructor, so every get() returns a new view
 * model.
 */
package com.torlenor.wardrobe.ui.statistics;

import android.content.Context;

import com.torlenor.wardrobe.data.repository.ClassRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RatingStatisticsViewModel_Factory implements Factory<RatingStatisticsViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ClassRepository> classRepositoryProvider;

  public RatingStatisticsViewModel_Factory(Provider<Context> contextProvider,
      Provider<ClassRepository> classRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.classRepositoryProvider = classRepositoryProvider;
  }

  @Override
  public RatingStatisticsViewModel get() {
    return newInstance(contextProvider.get(), classRepositoryProvider.get());
  }

  public static RatingStatisticsViewModel_Factory create(
      Provider<Context> contextProvider, Provider<ClassRepository> classRepositoryProvider) {
    return new RatingStatisticsViewModel_Factory(contextProvider, classRepositoryProvider);
  }

  /**
   * Usable directly with ready arguments, without the providers.
   */
  public static RatingStatisticsViewModel newInstance(Context context,
      ClassRepository classRepository) {
    return new RatingStatisticsViewModel(context, classRepository);
  }
}
