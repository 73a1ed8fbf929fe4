/*
 * Supplies CalendarExtrasRepository instances that depend on the whole WardrobeDatabase and on
 * WardrobeManager rather than on single DAOs. get resolves the database provider, then the manager
 * provider, and hands both to newInstance. Each call builds a fresh repository.
 */
package com.torlenor.wardrobe.data.repository;

import com.torlenor.wardrobe.data.database.WardrobeDatabase;
import com.torlenor.wardrobe.manager.WardrobeManager;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class CalendarExtrasRepository_Factory implements Factory<CalendarExtrasRepository> {
  private final Provider<WardrobeDatabase> databaseProvider;

  private final Provider<WardrobeManager> wardrobeManagerProvider;

  public CalendarExtrasRepository_Factory(Provider<WardrobeDatabase> databaseProvider,
      Provider<WardrobeManager> wardrobeManagerProvider) {
    this.databaseProvider = databaseProvider;
    this.wardrobeManagerProvider = wardrobeManagerProvider;
  }

  // Lookup waits until this call, so creating the factory never touches the database. The database
  // instance is whatever the provider returns at that moment.
  @Override
  public CalendarExtrasRepository get() {
    return newInstance(databaseProvider.get(), wardrobeManagerProvider.get());
  }

  public static CalendarExtrasRepository_Factory create(
      Provider<WardrobeDatabase> databaseProvider,
      Provider<WardrobeManager> wardrobeManagerProvider) {
    return new CalendarExtrasRepository_Factory(databaseProvider, wardrobeManagerProvider);
  }

  // Use this when the database and manager are already at hand; it performs no lookups of its own.
  public static CalendarExtrasRepository newInstance(WardrobeDatabase database,
      WardrobeManager wardrobeManager) {
    return new CalendarExtrasRepository(database, wardrobeManager);
  }
}
