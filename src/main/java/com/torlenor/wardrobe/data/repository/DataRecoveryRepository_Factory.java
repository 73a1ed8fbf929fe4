/*
 * Supplies DataRecoveryRepository instances built from an Android Context and the
 * WardrobeDatabase. Unlike most of these factories, the Context comes first in both the provider
 * list and the repository constructor, so get resolves it before the database. Each get call
 * builds a new repository from freshly requested values.
 */
package com.torlenor.wardrobe.data.repository;

import android.content.Context;

import com.torlenor.wardrobe.data.database.WardrobeDatabase;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DataRecoveryRepository_Factory implements Factory<DataRecoveryRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<WardrobeDatabase> databaseProvider;

  public DataRecoveryRepository_Factory(Provider<Context> contextProvider,
      Provider<WardrobeDatabase> databaseProvider) {
    this.contextProvider = contextProvider;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public DataRecoveryRepository get() {
    return newInstance(contextProvider.get(), databaseProvider.get());
  }

  public static DataRecoveryRepository_Factory create(Provider<Context> contextProvider,
      Provider<WardrobeDatabase> databaseProvider) {
    return new DataRecoveryRepository_Factory(contextProvider, databaseProvider);
  }

  // Order here is Context then database. The two types differ, so passing them the other way round
  // would not compile.
  public static DataRecoveryRepository newInstance(Context context, WardrobeDatabase database) {
    return new DataRecoveryRepository(context, database);
  }
}
