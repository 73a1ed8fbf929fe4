/*
 * Sets the currencyHelper field of a CurrencyEditText. The instance keeps only the provider, and
 * injectMembers fetches a value from it on each call, then hands that value to the static setter.
 * Other code can also call the static setter directly with a helper it already holds.
 */
package com.torlenor.wardrobe.ui.common.widgets;

import com.torlenor.wardrobe.utils.CurrencyHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CurrencyEditText_MembersInjector implements MembersInjector<CurrencyEditText> {
  private final Provider<CurrencyHelper> currencyHelperProvider;

  public CurrencyEditText_MembersInjector(Provider<CurrencyHelper> currencyHelperProvider) {
    this.currencyHelperProvider = currencyHelperProvider;
  }

  public static MembersInjector<CurrencyEditText> create(
      Provider<CurrencyHelper> currencyHelperProvider) {
    return new CurrencyEditText_MembersInjector(currencyHelperProvider);
  }

  @Override
  public void injectMembers(CurrencyEditText instance) {
    injectCurrencyHelper(instance, currencyHelperProvider.get());
  }

  public static void injectCurrencyHelper(CurrencyEditText instance,
      CurrencyHelper currencyHelper) {
    // A plain field write, so the field must be reachable from this package. A null helper is
    // stored unchecked, and a second call overwrites the first.
    instance.currencyHelper = currencyHelper;
  }
}
