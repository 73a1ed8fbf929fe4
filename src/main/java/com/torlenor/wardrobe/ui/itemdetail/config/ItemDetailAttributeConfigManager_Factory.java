/*
 * Creates ItemDetailAttributeConfigManager objects, each built from a Context taken from the
 * stored provider at the moment get is called.
 */
package com.torlenor.wardrobe.ui.itemdetail.config;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ItemDetailAttributeConfigManager_Factory implements Factory<ItemDetailAttributeConfigManager> {
  private final Provider<Context> contextProvider;

  public ItemDetailAttributeConfigManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ItemDetailAttributeConfigManager get() {
    return newInstance(contextProvider.get());
  }

  public static ItemDetailAttributeConfigManager_Factory create(
      Provider<Context> contextProvider) {
    return new ItemDetailAttributeConfigManager_Factory(contextProvider);
  }

  /**
   * Builds the manager directly for callers that already hold a Context, skipping the provider.
   */
  public static ItemDetailAttributeConfigManager newInstance(Context context) {
    return new ItemDetailAttributeConfigManager(context);
  }
}
