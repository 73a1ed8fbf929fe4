/*
 * Creates CategoryStatisticsViewModel objects from two providers, one for a Context and one for a
 * ClassRepository. get() resolves each and forwards them to newInstance, which invokes the
 * constructor, so every get() call yields a fresh view model.
 */
package com.torlenor.wardrobe.ui.statistics;

import android.content.Context;

import com.torlenor.wardrobe.data.repository.ClassRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CategoryStatisticsViewModel_Factory implements Factory<CategoryStatisticsViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ClassRepository> classRepositoryProvider;

  public CategoryStatisticsViewModel_Factory(Provider<Context> contextProvider,
      Provider<ClassRepository> classRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.classRepositoryProvider = classRepositoryProvider;
  }

  @Override
  public CategoryStatisticsViewModel get() {
    // The context provider is queried before the repository provider because Java evaluates
    // arguments in order; a failure in either stops construction.
    return newInstance(contextProvider.get(), classRepositoryProvider.get());
  }

  public static CategoryStatisticsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ClassRepository> classRepositoryProvider) {
    return new CategoryStatisticsViewModel_Factory(contextProvider, classRepositoryProvider);
  }

  public static CategoryStatisticsViewModel newInstance(Context context,
      ClassRepository classRepository) {
    // Static entry point for building the view model from ready values, bypassing the providers.
    return new CategoryStatisticsViewModel(context, classRepository);
  }
}
