/*
 * Creates DatabaseSchemaValidator objects for Dagger from a single Context provider. The provider
 * is resolved only when get is called, and newInstance passes the Context straight to the
 * validator's constructor.
 */
package com.torlenor.wardrobe.utils;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DatabaseSchemaValidator_Factory implements Factory<DatabaseSchemaValidator> {
  private final Provider<Context> contextProvider;

  public DatabaseSchemaValidator_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DatabaseSchemaValidator get() {
    // Returns a new validator on every call.
    return newInstance(contextProvider.get());
  }

  public static DatabaseSchemaValidator_Factory create(Provider<Context> contextProvider) {
    return new DatabaseSchemaValidator_Factory(contextProvider);
  }

  public static DatabaseSchemaValidator newInstance(Context context) {
    return new DatabaseSchemaValidator(context);
  }
}
