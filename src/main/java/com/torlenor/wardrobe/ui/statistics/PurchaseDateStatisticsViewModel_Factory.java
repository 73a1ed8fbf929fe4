/*
 * Creates PurchaseDateStatisticsViewModel objects for Dagger from a Context provider and a
 * ClassRepository provider. create() only stores the two providers, and nothing is resolved until
 * get() pulls one value from each. It passes those values to newInstance, which runs the
 * constructor.
 */
package com.torlenor.wardrobe.ui.statistics;

import android.content.Context;

import com.torlenor.wardrobe.data.repository.ClassRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PurchaseDateStatisticsViewModel_Factory implements Factory<PurchaseDateStatisticsViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ClassRepository> classRepositoryProvider;

  public PurchaseDateStatisticsViewModel_Factory(Provider<Context> contextProvider,
      Provider<ClassRepository> classRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.classRepositoryProvider = classRepositoryProvider;
  }

  @Override
  public PurchaseDateStatisticsViewModel get() {
    // Each get() builds a new view model, with arguments in constructor order, context first.
    return newInstance(contextProvider.get(), classRepositoryProvider.get());
  }

  public static PurchaseDateStatisticsViewModel_Factory create(
      Provider<Context> contextProvider, Provider<ClassRepository> classRepositoryProvider) {
    return new PurchaseDateStatisticsViewModel_Factory(contextProvider, classRepositoryProvider);
  }

  /**
   * Can also be called directly with ready values, without going through the providers.
   */
  public static PurchaseDateStatisticsViewModel newInstance(Context context,
      ClassRepository classRepository) {
    return new PurchaseDateStatisticsViewModel(context, classRepository);
  }
}
