/*
 * Creates CategoryDetailViewModel instances from a ClassRepository, an ItemRepository, a
 * WardrobeManager, a PreferenceManager and a Context. get fetches one value from each held
 * provider and passes all five to newInstance, which calls the constructor. create is a static
 * shortcut for the constructor.
 */
package com.torlenor.wardrobe.ui.categorydetail;

import android.content.Context;

import com.torlenor.wardrobe.data.prefs.PreferenceManager;
import com.torlenor.wardrobe.data.repository.ClassRepository;
import com.torlenor.wardrobe.data.repository.ItemRepository;
import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CategoryDetailViewModel_Factory implements Factory<CategoryDetailViewModel> {
  private final Provider<ClassRepository> classRepositoryProvider;

  private final Provider<ItemRepository> itemRepositoryProvider;

  private final Provider<WardrobeManager> wardrobeManagerProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  /**
   * The Context comes last here but first in CalendarViewModel_Factory, so each factory must
   * follow its own view model's constructor order.
   */
  private final Provider<Context> contextProvider;

  public CategoryDetailViewModel_Factory(Provider<ClassRepository> classRepositoryProvider,
      Provider<ItemRepository> itemRepositoryProvider,
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider, Provider<Context> contextProvider) {
    this.classRepositoryProvider = classRepositoryProvider;
    this.itemRepositoryProvider = itemRepositoryProvider;
    this.wardrobeManagerProvider = wardrobeManagerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * Providers are asked in declaration order on every call; a failure in any of them stops
   * construction before the view model exists.
   */
  @Override
  public CategoryDetailViewModel get() {
    return newInstance(classRepositoryProvider.get(), itemRepositoryProvider.get(), wardrobeManagerProvider.get(), preferenceManagerProvider.get(), contextProvider.get());
  }

  public static CategoryDetailViewModel_Factory create(
      Provider<ClassRepository> classRepositoryProvider,
      Provider<ItemRepository> itemRepositoryProvider,
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider, Provider<Context> contextProvider) {
    return new CategoryDetailViewModel_Factory(classRepositoryProvider, itemRepositoryProvider, wardrobeManagerProvider, preferenceManagerProvider, contextProvider);
  }

  /**
   * All five parameter types differ, so a misordered call fails to compile instead of passing the
   * wrong object. The arguments are not checked for null here.
   */
  public static CategoryDetailViewModel newInstance(ClassRepository classRepository,
      ItemRepository itemRepository, WardrobeManager wardrobeManager,
      PreferenceManager preferenceManager, Context context) {
    return new CategoryDetailViewModel(classRepository, itemRepository, wardrobeManager, preferenceManager, context);
  }
}
