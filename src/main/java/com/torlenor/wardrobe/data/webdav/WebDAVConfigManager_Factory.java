/*
 * Creates WebDAVConfigManager instances for a Dagger graph. Each get() call resolves a Context and
 * a Gson from the stored providers and passes them to newInstance, which calls the constructor.
 * create only stores the providers.
 */
package com.torlenor.wardrobe.data.webdav;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WebDAVConfigManager_Factory implements Factory<WebDAVConfigManager> {
  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  public WebDAVConfigManager_Factory(Provider<Context> contextProvider, Provider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public WebDAVConfigManager get() {
    // Both providers are resolved on every call, and a new manager is built each time.
    return newInstance(contextProvider.get(), gsonProvider.get());
  }

  public static WebDAVConfigManager_Factory create(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider) {
    return new WebDAVConfigManager_Factory(contextProvider, gsonProvider);
  }

  public static WebDAVConfigManager newInstance(Context context, Gson gson) {
    return new WebDAVConfigManager(context, gson);
  }
}
