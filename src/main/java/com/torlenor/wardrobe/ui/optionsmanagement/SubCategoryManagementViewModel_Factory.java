/*
 * Builds a SubCategoryManagementViewModel from a Context and a ClassRepository, each pulled from
 * its own Provider when get() runs. create() wraps the two providers in a factory, get() asks each
 * provider once per call, and newInstance() does the actual construction, so it can also be called
 * directly with ready values.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

import android.content.Context;

import com.torlenor.wardrobe.data.repository.ClassRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SubCategoryManagementViewModel_Factory implements Factory<SubCategoryManagementViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ClassRepository> classRepositoryProvider;

  public SubCategoryManagementViewModel_Factory(Provider<Context> contextProvider,
      Provider<ClassRepository> classRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.classRepositoryProvider = classRepositoryProvider;
  }

  /**
   * Each call yields a new view model; the providers are read in argument order, context first.
   */
  @Override
  public SubCategoryManagementViewModel get() {
    return newInstance(contextProvider.get(), classRepositoryProvider.get());
  }

  public static SubCategoryManagementViewModel_Factory create(
      Provider<Context> contextProvider, Provider<ClassRepository> classRepositoryProvider) {
    return new SubCategoryManagementViewModel_Factory(contextProvider, classRepositoryProvider);
  }

  public static SubCategoryManagementViewModel newInstance(Context context,
      ClassRepository classRepository) {
    return new SubCategoryManagementViewModel(context, classRepository);
  }
}
