/*
 * Builds PriceStatisticsViewModel objects from a Context provider and a ClassRepository provider.
 * get() resolves both and passes them to newInstance, which calls the constructor, so each get()
 * returns a new view model.
 */
package com.torlenor.wardrobe.ui.statistics;

import android.content.Context;

import com.torlenor.wardrobe.data.repository.ClassRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PriceStatisticsViewModel_Factory implements Factory<PriceStatisticsViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ClassRepository> classRepositoryProvider;

  public PriceStatisticsViewModel_Factory(Provider<Context> contextProvider,
      Provider<ClassRepository> classRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.classRepositoryProvider = classRepositoryProvider;
  }

  @Override
  public PriceStatisticsViewModel get() {
    // Arguments are evaluated left to right, so the context is fetched before the repository; a
    // throwing provider stops construction before the constructor runs.
    return newInstance(contextProvider.get(), classRepositoryProvider.get());
  }

  public static PriceStatisticsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ClassRepository> classRepositoryProvider) {
    return new PriceStatisticsViewModel_Factory(contextProvider, classRepositoryProvider);
  }

  public static PriceStatisticsViewModel newInstance(Context context,
      ClassRepository classRepository) {
    // Static, so code that already holds both values can create the view model without going
    // through providers.
    return new PriceStatisticsViewModel(context, classRepository);
  }
}
