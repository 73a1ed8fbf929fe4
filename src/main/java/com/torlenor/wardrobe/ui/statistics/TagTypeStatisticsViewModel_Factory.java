/*
 * Builds TagTypeStatisticsViewModel instances for Dagger. The constructor stores two providers,
 * and get() pulls a Context and a ClassRepository from them and passes both to newInstance, which
 * calls the view model's constructor.
 */
package com.torlenor.wardrobe.ui.statistics;

import android.content.Context;

import com.torlenor.wardrobe.data.repository.ClassRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TagTypeStatisticsViewModel_Factory implements Factory<TagTypeStatisticsViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ClassRepository> classRepositoryProvider;

  public TagTypeStatisticsViewModel_Factory(Provider<Context> contextProvider,
      Provider<ClassRepository> classRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.classRepositoryProvider = classRepositoryProvider;
  }

  @Override
  public TagTypeStatisticsViewModel get() {
    // Arguments are fetched in constructor order, context first, and each get() call creates a new
    // view model because nothing is cached here.
    return newInstance(contextProvider.get(), classRepositoryProvider.get());
  }

  public static TagTypeStatisticsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ClassRepository> classRepositoryProvider) {
    return new TagTypeStatisticsViewModel_Factory(contextProvider, classRepositoryProvider);
  }

  public static TagTypeStatisticsViewModel newInstance(Context context,
      ClassRepository classRepository) {
    return new TagTypeStatisticsViewModel(context, classRepository);
  }
}
