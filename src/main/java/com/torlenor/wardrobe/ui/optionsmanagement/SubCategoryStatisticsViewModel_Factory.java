/*
 * Builds a SubCategoryStatisticsViewModel from a Context, a ClassRepository and a
 * CategoryHierarchyRepository, each pulled from its own Provider when get() runs. create() stores
 * the three providers, get() asks each one exactly once per call and hands the results to
 * newInstance(), which is the only place the constructor is invoked and can be used directly with
 * ready values.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

import android.content.Context;

import com.torlenor.wardrobe.data.repository.CategoryHierarchyRepository;
import com.torlenor.wardrobe.data.repository.ClassRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SubCategoryStatisticsViewModel_Factory implements Factory<SubCategoryStatisticsViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ClassRepository> classRepositoryProvider;

  private final Provider<CategoryHierarchyRepository> categoryHierarchyRepositoryProvider;

  public SubCategoryStatisticsViewModel_Factory(Provider<Context> contextProvider,
      Provider<ClassRepository> classRepositoryProvider,
      Provider<CategoryHierarchyRepository> categoryHierarchyRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.classRepositoryProvider = classRepositoryProvider;
    this.categoryHierarchyRepositoryProvider = categoryHierarchyRepositoryProvider;
  }

  /**
   * Yields a new view model on every call; providers are read in constructor order, so if the
   * Context provider throws, the two repository providers are never queried.
   */
  @Override
  public SubCategoryStatisticsViewModel get() {
    return newInstance(contextProvider.get(), classRepositoryProvider.get(), categoryHierarchyRepositoryProvider.get());
  }

  public static SubCategoryStatisticsViewModel_Factory create(
      Provider<Context> contextProvider, Provider<ClassRepository> classRepositoryProvider,
      Provider<CategoryHierarchyRepository> categoryHierarchyRepositoryProvider) {
    return new SubCategoryStatisticsViewModel_Factory(contextProvider, classRepositoryProvider, categoryHierarchyRepositoryProvider);
  }

  public static SubCategoryStatisticsViewModel newInstance(Context context,
      ClassRepository classRepository, CategoryHierarchyRepository categoryHierarchyRepository) {
    return new SubCategoryStatisticsViewModel(context, classRepository, categoryHierarchyRepository);
  }
}
