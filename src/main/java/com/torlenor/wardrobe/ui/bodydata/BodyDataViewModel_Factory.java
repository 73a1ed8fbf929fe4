/*
 * Builds a BodyDataViewModel on demand: get takes a BodyDataRepository from the held provider and
 * passes it to newInstance, which calls the constructor.
 */
package com.torlenor.wardrobe.ui.bodydata;

import com.torlenor.wardrobe.data.repository.BodyDataRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BodyDataViewModel_Factory implements Factory<BodyDataViewModel> {
  private final Provider<BodyDataRepository> repositoryProvider;

  public BodyDataViewModel_Factory(Provider<BodyDataRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public BodyDataViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static BodyDataViewModel_Factory create(
      Provider<BodyDataRepository> repositoryProvider) {
    return new BodyDataViewModel_Factory(repositoryProvider);
  }

  /**
   * Lets callers that already hold a repository skip the factory; the argument is not checked.
   */
  public static BodyDataViewModel newInstance(BodyDataRepository repository) {
    return new BodyDataViewModel(repository);
  }
}
