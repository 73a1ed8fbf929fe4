/*
 * Creates CurrencyHelper objects for Dagger from a Context provider and a PreferenceManager
 * provider. Both providers are stored at construction and resolved only inside get. get hands both
 * values to newInstance and from there to the CurrencyHelper constructor.
 */
package com.torlenor.wardrobe.utils;

import android.content.Context;

import com.torlenor.wardrobe.data.prefs.PreferenceManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CurrencyHelper_Factory implements Factory<CurrencyHelper> {
  private final Provider<Context> contextProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  public CurrencyHelper_Factory(Provider<Context> contextProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    this.contextProvider = contextProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  @Override
  public CurrencyHelper get() {
    // Calls both providers each time, so every get builds a separate CurrencyHelper.
    return newInstance(contextProvider.get(), preferenceManagerProvider.get());
  }

  public static CurrencyHelper_Factory create(Provider<Context> contextProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    return new CurrencyHelper_Factory(contextProvider, preferenceManagerProvider);
  }

  public static CurrencyHelper newInstance(Context context, PreferenceManager preferenceManager) {
    return new CurrencyHelper(context, preferenceManager);
  }
}
