/*
 * Fills a MatchContainerFragment's wearLogRepository field from a stored Provider, following
 * Dagger's MembersInjector contract. injectMembers pulls one repository from the provider on each
 * call and passes it to the static setter, which can also be called on its own with a repository
 * already in hand.
 */
package com.torlenor.wardrobe.ui.matchcontainer;

import com.torlenor.wardrobe.data.repository.WearLogRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MatchContainerFragment_MembersInjector implements MembersInjector<MatchContainerFragment> {
  private final Provider<WearLogRepository> wearLogRepositoryProvider;

  public MatchContainerFragment_MembersInjector(
      Provider<WearLogRepository> wearLogRepositoryProvider) {
    this.wearLogRepositoryProvider = wearLogRepositoryProvider;
  }

  public static MembersInjector<MatchContainerFragment> create(
      Provider<WearLogRepository> wearLogRepositoryProvider) {
    return new MatchContainerFragment_MembersInjector(wearLogRepositoryProvider);
  }

  @Override
  public void injectMembers(MatchContainerFragment instance) {
    // The provider is queried again on every injectMembers call; whether the same repository comes
    // back depends on how that provider is scoped.
    injectWearLogRepository(instance, wearLogRepositoryProvider.get());
  }

  public static void injectWearLogRepository(MatchContainerFragment instance,
      WearLogRepository wearLogRepository) {
    // This is a direct field write, so the fragment's field has to be visible from this package
    // and cannot be private.
    instance.wearLogRepository = wearLogRepository;
  }
}
