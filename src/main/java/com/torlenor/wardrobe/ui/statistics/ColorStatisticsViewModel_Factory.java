/*
 * Produces ColorStatisticsViewModel objects from a Context provider and a ClassRepository
 * provider. get() resolves both and passes them to newInstance, which calls the constructor, so
 * each get() returns a separate view model.
 */
package com.torlenor.wardrobe.ui.statistics;

import android.content.Context;

import com.torlenor.wardrobe.data.repository.ClassRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ColorStatisticsViewModel_Factory implements Factory<ColorStatisticsViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ClassRepository> classRepositoryProvider;

  public ColorStatisticsViewModel_Factory(Provider<Context> contextProvider,
      Provider<ClassRepository> classRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.classRepositoryProvider = classRepositoryProvider;
  }

  @Override
  public ColorStatisticsViewModel get() {
    // Left-to-right argument evaluation fetches the context first, then the repository; an
    // exception from either provider prevents the constructor call.
    return newInstance(contextProvider.get(), classRepositoryProvider.get());
  }

  public static ColorStatisticsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ClassRepository> classRepositoryProvider) {
    return new ColorStatisticsViewModel_Factory(contextProvider, classRepositoryProvider);
  }

  public static ColorStatisticsViewModel newInstance(Context context,
      ClassRepository classRepository) {
    // Static, letting callers with an existing context and repository build the view model without
    // providers.
    return new ColorStatisticsViewModel(context, classRepository);
  }
}
