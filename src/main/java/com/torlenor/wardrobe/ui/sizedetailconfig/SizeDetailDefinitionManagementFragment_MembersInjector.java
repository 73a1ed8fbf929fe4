/*
 * Supplies a SizeDetailDefinitionManagementFragment with its WardrobeManager and its repository.
 * The constructor or create captures the two providers. injectMembers reads each provider once and
 * passes the result to a static setter, which writes the matching package-visible field.
 */
package com.torlenor.wardrobe.ui.sizedetailconfig;

import com.torlenor.wardrobe.data.repository.SizeDetailConfigurationRepository;
import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SizeDetailDefinitionManagementFragment_MembersInjector implements MembersInjector<SizeDetailDefinitionManagementFragment> {
  private final Provider<WardrobeManager> wardrobeManagerProvider;

  private final Provider<SizeDetailConfigurationRepository> repositoryProvider;

  public SizeDetailDefinitionManagementFragment_MembersInjector(
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<SizeDetailConfigurationRepository> repositoryProvider) {
    this.wardrobeManagerProvider = wardrobeManagerProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<SizeDetailDefinitionManagementFragment> create(
      Provider<WardrobeManager> wardrobeManagerProvider,
      Provider<SizeDetailConfigurationRepository> repositoryProvider) {
    return new SizeDetailDefinitionManagementFragment_MembersInjector(wardrobeManagerProvider, repositoryProvider);
  }

  @Override
  public void injectMembers(SizeDetailDefinitionManagementFragment instance) {
    // The wardrobe manager is fetched and set before the repository. If the first provider throws,
    // the repository field stays unset.
    injectWardrobeManager(instance, wardrobeManagerProvider.get());
    injectRepository(instance, repositoryProvider.get());
  }

  /**
   * Static, so a caller can set one field directly without building an injector. Null is stored
   * unchecked.
   */
  public static void injectWardrobeManager(SizeDetailDefinitionManagementFragment instance,
      WardrobeManager wardrobeManager) {
    instance.wardrobeManager = wardrobeManager;
  }

  public static void injectRepository(SizeDetailDefinitionManagementFragment instance,
      SizeDetailConfigurationRepository repository) {
    instance.repository = repository;
  }
}
