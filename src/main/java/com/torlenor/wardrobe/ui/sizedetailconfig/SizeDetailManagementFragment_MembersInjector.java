/*
 * Populates a SizeDetailManagementFragment's wardrobeManager, classDao and repository fields. The
 * constructor and create store three providers. injectMembers reads each provider once and routes
 * the value through a matching static setter, which assigns the field directly and so needs that
 * field visible within this package.
 */
package com.torlenor.wardrobe.ui.sizedetailconfig;

import com.torlenor.wardrobe.data.dao.ClassDao;
import com.torlenor.wardrobe.data.repository.SizeDetailConfigurationRepository;
import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Implements Dagger's MembersInjector, which fills the fields of a fragment that already exists
 * rather than creating one.
 */
public final class SizeDetailManagementFragment_MembersInjector implements MembersInjector<SizeDetailManagementFragment> {
  private final Provider<WardrobeManager> wardrobeManagerProvider;

  private final Provider<ClassDao> classDaoProvider;

  private final Provider<SizeDetailConfigurationRepository> repositoryProvider;

  public SizeDetailManagementFragment_MembersInjector(
      Provider<WardrobeManager> wardrobeManagerProvider, Provider<ClassDao> classDaoProvider,
      Provider<SizeDetailConfigurationRepository> repositoryProvider) {
    this.wardrobeManagerProvider = wardrobeManagerProvider;
    this.classDaoProvider = classDaoProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<SizeDetailManagementFragment> create(
      Provider<WardrobeManager> wardrobeManagerProvider, Provider<ClassDao> classDaoProvider,
      Provider<SizeDetailConfigurationRepository> repositoryProvider) {
    return new SizeDetailManagementFragment_MembersInjector(wardrobeManagerProvider, classDaoProvider, repositoryProvider);
  }

  @Override
  public void injectMembers(SizeDetailManagementFragment instance) {
    // The order is wardrobe manager, class DAO, repository. An exception from any provider leaves
    // the later fields unset.
    injectWardrobeManager(instance, wardrobeManagerProvider.get());
    injectClassDao(instance, classDaoProvider.get());
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectWardrobeManager(SizeDetailManagementFragment instance,
      WardrobeManager wardrobeManager) {
    instance.wardrobeManager = wardrobeManager;
  }

  /**
   * Stores the argument as given, null included.
   */
  public static void injectClassDao(SizeDetailManagementFragment instance, ClassDao classDao) {
    instance.classDao = classDao;
  }

  public static void injectRepository(SizeDetailManagementFragment instance,
      SizeDetailConfigurationRepository repository) {
    instance.repository = repository;
  }
}
