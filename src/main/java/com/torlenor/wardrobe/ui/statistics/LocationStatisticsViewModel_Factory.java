/*
 * Constructs LocationStatisticsViewModel objects using a Context provider and a ClassRepository
 * provider. get() resolves both values and forwards them to newInstance, which runs the
 * constructor, so every get() call produces a new view model.
 */
package com.torlenor.wardrobe.ui.statistics;

import android.content.Context;

import com.torlenor.wardrobe.data.repository.ClassRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocationStatisticsViewModel_Factory implements Factory<LocationStatisticsViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ClassRepository> classRepositoryProvider;

  public LocationStatisticsViewModel_Factory(Provider<Context> contextProvider,
      Provider<ClassRepository> classRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.classRepositoryProvider = classRepositoryProvider;
  }

  @Override
  public LocationStatisticsViewModel get() {
    // Java evaluates arguments in order, so the context is obtained before the repository; if
    // either provider throws, no view model is built.
    return newInstance(contextProvider.get(), classRepositoryProvider.get());
  }

  public static LocationStatisticsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ClassRepository> classRepositoryProvider) {
    return new LocationStatisticsViewModel_Factory(contextProvider, classRepositoryProvider);
  }

  public static LocationStatisticsViewModel newInstance(Context context,
      ClassRepository classRepository) {
    // Static helper for building the view model directly from values already at hand, without
    // providers.
    return new LocationStatisticsViewModel(context, classRepository);
  }
}
