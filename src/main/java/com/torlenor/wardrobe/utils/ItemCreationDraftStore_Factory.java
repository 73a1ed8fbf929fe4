/*
 * Creates ItemCreationDraftStore objects for Dagger from a single Context provider. The provider
 * is resolved only when get is called, and newInstance passes the Context straight to the store's
 * constructor.
 */
package com.torlenor.wardrobe.utils;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ItemCreationDraftStore_Factory implements Factory<ItemCreationDraftStore> {
  private final Provider<Context> contextProvider;

  public ItemCreationDraftStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ItemCreationDraftStore get() {
    // Returns a new draft store on every call.
    return newInstance(contextProvider.get());
  }

  public static ItemCreationDraftStore_Factory create(Provider<Context> contextProvider) {
    return new ItemCreationDraftStore_Factory(contextProvider);
  }

  public static ItemCreationDraftStore newInstance(Context context) {
    return new ItemCreationDraftStore(context);
  }
}
