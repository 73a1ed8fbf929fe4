/*
 * Creates PaymentRepository instances for a Dagger graph. The factory keeps one provider for
 * ApiService and one for ApiCallExecutor. Each get() call asks both providers for a value at that
 * moment and hands the values to newInstance, which runs the PaymentRepository constructor.
 */
package com.torlenor.wardrobe.data.repository.payment;

import com.torlenor.wardrobe.data.network.ApiCallExecutor;
import com.torlenor.wardrobe.data.network.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PaymentRepository_Factory implements Factory<PaymentRepository> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<ApiCallExecutor> apiCallExecutorProvider;

  public PaymentRepository_Factory(Provider<ApiService> apiServiceProvider,
      Provider<ApiCallExecutor> apiCallExecutorProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.apiCallExecutorProvider = apiCallExecutorProvider;
  }

  @Override
  public PaymentRepository get() {
    // Nothing is cached here, so every call builds a new PaymentRepository from whatever the
    // providers return right now.
    return newInstance(apiServiceProvider.get(), apiCallExecutorProvider.get());
  }

  public static PaymentRepository_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<ApiCallExecutor> apiCallExecutorProvider) {
    return new PaymentRepository_Factory(apiServiceProvider, apiCallExecutorProvider);
  }

  public static PaymentRepository newInstance(ApiService apiService,
      ApiCallExecutor apiCallExecutor) {
    return new PaymentRepository(apiService, apiCallExecutor);
  }
}
