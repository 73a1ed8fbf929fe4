/*
 * Creates TryOnHistoryStore objects from an Android Context and a PreferenceManager, both reached
 * through providers. Each get() reads both providers again and builds a new store. The store's
 * PreferenceManager is whatever the preference provider returns, so TryOnActivity and this store
 * may share preferences only if that provider is scoped.
 */
package com.torlenor.wardrobe.ui.tryon;

import android.content.Context;

import com.torlenor.wardrobe.data.prefs.PreferenceManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TryOnHistoryStore_Factory implements Factory<TryOnHistoryStore> {
  private final Provider<Context> contextProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  public TryOnHistoryStore_Factory(Provider<Context> contextProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    this.contextProvider = contextProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  @Override
  public TryOnHistoryStore get() {
    // Context comes first and preferences second, matching the order of the store's constructor
    // parameters.
    return newInstance(contextProvider.get(), preferenceManagerProvider.get());
  }

  public static TryOnHistoryStore_Factory create(Provider<Context> contextProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    return new TryOnHistoryStore_Factory(contextProvider, preferenceManagerProvider);
  }

  /**
   * Static entry point for callers that already hold a Context and a PreferenceManager.
   */
  public static TryOnHistoryStore newInstance(Context context,
      PreferenceManager preferenceManager) {
    return new TryOnHistoryStore(context, preferenceManager);
  }
}
