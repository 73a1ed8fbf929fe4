/*
 * Fills a SizeDetailCategoryConfigFragment's classDao, subClassDao and repository fields from
 * three providers that the constructor stores and that create also accepts. injectMembers reads
 * each provider once and passes the value to the matching static setter, which assigns the field
 * directly. Because the setters assign the fields from another class, those fields cannot be
 * private.
 */
package com.torlenor.wardrobe.ui.sizedetailconfig;

import com.torlenor.wardrobe.data.dao.ClassDao;
import com.torlenor.wardrobe.data.dao.SubClassDao;
import com.torlenor.wardrobe.data.repository.SizeDetailConfigurationRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SizeDetailCategoryConfigFragment_MembersInjector implements MembersInjector<SizeDetailCategoryConfigFragment> {
  private final Provider<ClassDao> classDaoProvider;

  private final Provider<SubClassDao> subClassDaoProvider;

  private final Provider<SizeDetailConfigurationRepository> repositoryProvider;

  public SizeDetailCategoryConfigFragment_MembersInjector(Provider<ClassDao> classDaoProvider,
      Provider<SubClassDao> subClassDaoProvider,
      Provider<SizeDetailConfigurationRepository> repositoryProvider) {
    this.classDaoProvider = classDaoProvider;
    this.subClassDaoProvider = subClassDaoProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<SizeDetailCategoryConfigFragment> create(
      Provider<ClassDao> classDaoProvider, Provider<SubClassDao> subClassDaoProvider,
      Provider<SizeDetailConfigurationRepository> repositoryProvider) {
    return new SizeDetailCategoryConfigFragment_MembersInjector(classDaoProvider, subClassDaoProvider, repositoryProvider);
  }

  @Override
  public void injectMembers(SizeDetailCategoryConfigFragment instance) {
    // Values are fetched in the order class DAO, subclass DAO, repository on every call. Whether a
    // provider returns the same object each time depends on how that binding is scoped. If one
    // provider throws, the fields after it stay unset.
    injectClassDao(instance, classDaoProvider.get());
    injectSubClassDao(instance, subClassDaoProvider.get());
    injectRepository(instance, repositoryProvider.get());
  }

  /**
   * These static setters let a caller set one field without an injector. They do not check for
   * null, so a null argument is stored as given.
   */
  public static void injectClassDao(SizeDetailCategoryConfigFragment instance, ClassDao classDao) {
    instance.classDao = classDao;
  }

  public static void injectSubClassDao(SizeDetailCategoryConfigFragment instance,
      SubClassDao subClassDao) {
    instance.subClassDao = subClassDao;
  }

  public static void injectRepository(SizeDetailCategoryConfigFragment instance,
      SizeDetailConfigurationRepository repository) {
    instance.repository = repository;
  }
}
