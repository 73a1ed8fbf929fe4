/*
 * Fills a BrandPickerDialog's brandRepository field from a Provider, so the dialog gets its
 * repository after it is constructed rather than through a constructor. The constructor and create
 * both just store the provider for later use.
 */
package com.torlenor.wardrobe.ui.common.dialogs;

import com.torlenor.wardrobe.data.repository.BrandRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BrandPickerDialog_MembersInjector implements MembersInjector<BrandPickerDialog> {
  private final Provider<BrandRepository> brandRepositoryProvider;

  public BrandPickerDialog_MembersInjector(Provider<BrandRepository> brandRepositoryProvider) {
    this.brandRepositoryProvider = brandRepositoryProvider;
  }

  public static MembersInjector<BrandPickerDialog> create(
      Provider<BrandRepository> brandRepositoryProvider) {
    return new BrandPickerDialog_MembersInjector(brandRepositoryProvider);
  }

  @Override
  public void injectMembers(BrandPickerDialog instance) {
    // Asks the provider on every call, so whether dialogs share one repository depends on how that
    // provider is bound.
    injectBrandRepository(instance, brandRepositoryProvider.get());
  }

  public static void injectBrandRepository(BrandPickerDialog instance,
      BrandRepository brandRepository) {
    // Writes the field directly, so it must be visible to this package; a null argument is stored
    // as is.
    instance.brandRepository = brandRepository;
  }
}
