/*
 * Builds CategoryManagementViewModel objects from an OptionsRepository provider and a
 * CategoryHierarchyRepository provider. get() takes one value from each provider, options first,
 * and passes them to newInstance, which runs the constructor. Because nothing is cached, every
 * get() yields a separate view model.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

import com.torlenor.wardrobe.data.repository.CategoryHierarchyRepository;
import com.torlenor.wardrobe.data.repository.OptionsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class CategoryManagementViewModel_Factory implements Factory<CategoryManagementViewModel> {
  private final Provider<OptionsRepository> optionsRepositoryProvider;

  // Supplies the hierarchy repository used as the second constructor argument.
  private final Provider<CategoryHierarchyRepository> categoryHierarchyRepositoryProvider;

  public CategoryManagementViewModel_Factory(
      Provider<OptionsRepository> optionsRepositoryProvider,
      Provider<CategoryHierarchyRepository> categoryHierarchyRepositoryProvider) {
    this.optionsRepositoryProvider = optionsRepositoryProvider;
    this.categoryHierarchyRepositoryProvider = categoryHierarchyRepositoryProvider;
  }

  @Override
  public CategoryManagementViewModel get() {
    return newInstance(optionsRepositoryProvider.get(), categoryHierarchyRepositoryProvider.get());
  }

  public static CategoryManagementViewModel_Factory create(
      Provider<OptionsRepository> optionsRepositoryProvider,
      Provider<CategoryHierarchyRepository> categoryHierarchyRepositoryProvider) {
    return new CategoryManagementViewModel_Factory(optionsRepositoryProvider, categoryHierarchyRepositoryProvider);
  }

  // Also usable directly when both repositories are already at hand. The argument order mirrors
  // the constructor.
  public static CategoryManagementViewModel newInstance(OptionsRepository optionsRepository,
      CategoryHierarchyRepository categoryHierarchyRepository) {
    return new CategoryManagementViewModel(optionsRepository, categoryHierarchyRepository);
  }
}
