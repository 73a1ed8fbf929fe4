/*
 * Creates TryOnActiveTaskStore objects from an Android Context reached through a provider. Each
 * get() reads the provider again and builds a new store, and the static newInstance lets callers
 * that already hold a Context skip the provider.
 */
package com.torlenor.wardrobe.ui.tryon;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TryOnActiveTaskStore_Factory implements Factory<TryOnActiveTaskStore> {
  private final Provider<Context> contextProvider;

  public TryOnActiveTaskStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TryOnActiveTaskStore get() {
    return newInstance(contextProvider.get());
  }

  public static TryOnActiveTaskStore_Factory create(Provider<Context> contextProvider) {
    return new TryOnActiveTaskStore_Factory(contextProvider);
  }

  public static TryOnActiveTaskStore newInstance(Context context) {
    return new TryOnActiveTaskStore(context);
  }
}
