/*
 * Supplies BodyDataRepository instances that need a BodyDataDao and an Android Context, both held
 * as providers. get resolves the DAO first and the Context second, then builds the repository
 * through newInstance. Nothing is cached, so each call yields a new object.
 */
package com.torlenor.wardrobe.data.repository;

import android.content.Context;

import com.torlenor.wardrobe.data.dao.BodyDataDao;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class BodyDataRepository_Factory implements Factory<BodyDataRepository> {
  private final Provider<BodyDataDao> daoProvider;

  private final Provider<Context> contextProvider;

  public BodyDataRepository_Factory(Provider<BodyDataDao> daoProvider,
      Provider<Context> contextProvider) {
    this.daoProvider = daoProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public BodyDataRepository get() {
    return newInstance(daoProvider.get(), contextProvider.get());
  }

  public static BodyDataRepository_Factory create(Provider<BodyDataDao> daoProvider,
      Provider<Context> contextProvider) {
    return new BodyDataRepository_Factory(daoProvider, contextProvider);
  }

  // Arguments run DAO then Context, matching the repository constructor; both get and direct
  // callers rely on this order.
  public static BodyDataRepository newInstance(BodyDataDao dao, Context context) {
    return new BodyDataRepository(dao, context);
  }
}
