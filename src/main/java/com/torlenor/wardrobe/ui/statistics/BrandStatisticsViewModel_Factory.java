/*
 * Builds BrandStatisticsViewModel objects from a Context provider and a ClassRepository provider.
 * get() resolves both and passes them to newInstance, which calls the constructor, so each get()
 * returns a new view model.
 */
package com.torlenor.wardrobe.ui.statistics;

import android.content.Context;

import com.torlenor.wardrobe.data.repository.ClassRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BrandStatisticsViewModel_Factory implements Factory<BrandStatisticsViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ClassRepository> classRepositoryProvider;

  public BrandStatisticsViewModel_Factory(Provider<Context> contextProvider,
      Provider<ClassRepository> classRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.classRepositoryProvider = classRepositoryProvider;
  }

  @Override
  public BrandStatisticsViewModel get() {
    // Arguments are evaluated left to right, so the context is fetched before the repository; if
    // either provider throws, the constructor never runs.
    return newInstance(contextProvider.get(), classRepositoryProvider.get());
  }

  public static BrandStatisticsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ClassRepository> classRepositoryProvider) {
    return new BrandStatisticsViewModel_Factory(contextProvider, classRepositoryProvider);
  }

  public static BrandStatisticsViewModel newInstance(Context context,
      ClassRepository classRepository) {
    // Static, so code that already holds a context and repository can build the view model without
    // any providers.
    return new BrandStatisticsViewModel(context, classRepository);
  }
}
