/*
 * Builds SubCategoryStatisticsViewModel instances for Dagger. The constructor keeps two providers,
 * and get() takes a Context and a ClassRepository from them and hands both to newInstance, which
 * calls the view model's constructor.
 */
package com.torlenor.wardrobe.ui.statistics;

import android.content.Context;

import com.torlenor.wardrobe.data.repository.ClassRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SubCategoryStatisticsViewModel_Factory implements Factory<SubCategoryStatisticsViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ClassRepository> classRepositoryProvider;

  public SubCategoryStatisticsViewModel_Factory(Provider<Context> contextProvider,
      Provider<ClassRepository> classRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.classRepositoryProvider = classRepositoryProvider;
  }

  @Override
  public SubCategoryStatisticsViewModel get() {
    // Context is fetched before the repository to match constructor order, and every get() call
    // creates a fresh view model with no caching here.
    return newInstance(contextProvider.get(), classRepositoryProvider.get());
  }

  public static SubCategoryStatisticsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ClassRepository> classRepositoryProvider) {
    return new SubCategoryStatisticsViewModel_Factory(contextProvider, classRepositoryProvider);
  }

  public static SubCategoryStatisticsViewModel newInstance(Context context,
      ClassRepository classRepository) {
    return new SubCategoryStatisticsViewModel(context, classRepository);
  }
}
