/*
 * Sets the repository field of a SizeDetailConfigEditFragment. The provider comes from the
 * constructor or from create, and each injectMembers call reads it once. The value is handed to
 * injectRepository, which writes the field, so that field must be visible within this package.
 */
package com.torlenor.wardrobe.ui.sizedetailconfig;

import com.torlenor.wardrobe.data.repository.SizeDetailConfigurationRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SizeDetailConfigEditFragment_MembersInjector implements MembersInjector<SizeDetailConfigEditFragment> {
  private final Provider<SizeDetailConfigurationRepository> repositoryProvider;

  public SizeDetailConfigEditFragment_MembersInjector(
      Provider<SizeDetailConfigurationRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<SizeDetailConfigEditFragment> create(
      Provider<SizeDetailConfigurationRepository> repositoryProvider) {
    return new SizeDetailConfigEditFragment_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(SizeDetailConfigEditFragment instance) {
    injectRepository(instance, repositoryProvider.get());
  }

  /**
   * Assigns without a check, so a null argument is stored as is.
   */
  public static void injectRepository(SizeDetailConfigEditFragment instance,
      SizeDetailConfigurationRepository repository) {
    instance.repository = repository;
  }
}
