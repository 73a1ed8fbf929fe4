/*
 * Builds WardrobePickerViewModel instances for Dagger. The factory keeps providers for a
 * WardrobeRepository and a Context. Each get() pulls one value from each and passes both to the
 * constructor. Unlike the other picker factories, the repository comes before the Context here.
 * create wraps the providers, and newInstance takes ready values.
 */
package com.torlenor.wardrobe.ui.common.viewmodels;

import android.content.Context;

import com.torlenor.wardrobe.data.repository.WardrobeRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WardrobePickerViewModel_Factory implements Factory<WardrobePickerViewModel> {
  private final Provider<WardrobeRepository> wardrobeRepositoryProvider;

  private final Provider<Context> contextProvider;

  public WardrobePickerViewModel_Factory(
      Provider<WardrobeRepository> wardrobeRepositoryProvider,
      Provider<Context> contextProvider) {
    this.wardrobeRepositoryProvider = wardrobeRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public WardrobePickerViewModel get() {
    // The repository is fetched before the Context, matching the constructor's order, and every
    // call yields a new view model.
    return newInstance(wardrobeRepositoryProvider.get(), contextProvider.get());
  }

  public static WardrobePickerViewModel_Factory create(
      Provider<WardrobeRepository> wardrobeRepositoryProvider,
      Provider<Context> contextProvider) {
    return new WardrobePickerViewModel_Factory(wardrobeRepositoryProvider, contextProvider);
  }

  public static WardrobePickerViewModel newInstance(WardrobeRepository wardrobeRepository,
      Context context) {
    // Arguments are passed through unchecked, so nulls reach the constructor as given.
    return new WardrobePickerViewModel(wardrobeRepository, context);
  }
}
