/*
 * Builds TagStatisticsViewModel instances for Dagger. The constructor stores two providers, and
 * get() pulls a Context and a ClassRepository and passes both to newInstance, which calls the view
 * model's constructor.
 */
package com.torlenor.wardrobe.ui.statistics;

import android.content.Context;

import com.torlenor.wardrobe.data.repository.ClassRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TagStatisticsViewModel_Factory implements Factory<TagStatisticsViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ClassRepository> classRepositoryProvider;

  public TagStatisticsViewModel_Factory(Provider<Context> contextProvider,
      Provider<ClassRepository> classRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.classRepositoryProvider = classRepositoryProvider;
  }

  @Override
  public TagStatisticsViewModel get() {
    // Arguments are fetched in constructor order, context first, and each get() call returns a new
    // view model because nothing is cached.
    return newInstance(contextProvider.get(), classRepositoryProvider.get());
  }

  public static TagStatisticsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ClassRepository> classRepositoryProvider) {
    return new TagStatisticsViewModel_Factory(contextProvider, classRepositoryProvider);
  }

  public static TagStatisticsViewModel newInstance(Context context,
      ClassRepository classRepository) {
    return new TagStatisticsViewModel(context, classRepository);
  }
}
