/*
 * Creates TryOnRepository instances for a Dagger graph from three providers: ApiService,
 * ApiCallExecutor and an OkHttpClient used as the result download client. Each get() call resolves
 * all three providers in that order and passes the values by position to newInstance, which calls
 * the TryOnRepository constructor. create only stores the providers and resolves nothing.
 */
package com.torlenor.wardrobe.data.repository.tryon;

import com.torlenor.wardrobe.data.network.ApiCallExecutor;
import com.torlenor.wardrobe.data.network.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class TryOnRepository_Factory implements Factory<TryOnRepository> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<ApiCallExecutor> apiCallExecutorProvider;

  /**
   * Kept apart from the ApiService provider and passed as the constructor's third argument,
   * resultDownloadClient.
   */
  private final Provider<OkHttpClient> resultDownloadClientProvider;

  public TryOnRepository_Factory(Provider<ApiService> apiServiceProvider,
      Provider<ApiCallExecutor> apiCallExecutorProvider,
      Provider<OkHttpClient> resultDownloadClientProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.apiCallExecutorProvider = apiCallExecutorProvider;
    this.resultDownloadClientProvider = resultDownloadClientProvider;
  }

  @Override
  public TryOnRepository get() {
    // Argument order must match the constructor: service, then executor, then download client. A
    // new repository is built on every call.
    return newInstance(apiServiceProvider.get(), apiCallExecutorProvider.get(), resultDownloadClientProvider.get());
  }

  public static TryOnRepository_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<ApiCallExecutor> apiCallExecutorProvider,
      Provider<OkHttpClient> resultDownloadClientProvider) {
    return new TryOnRepository_Factory(apiServiceProvider, apiCallExecutorProvider, resultDownloadClientProvider);
  }

  public static TryOnRepository newInstance(ApiService apiService, ApiCallExecutor apiCallExecutor,
      OkHttpClient resultDownloadClient) {
    return new TryOnRepository(apiService, apiCallExecutor, resultDownloadClient);
  }
}
