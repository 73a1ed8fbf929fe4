/*
 * Builds LocalBackupViewModel objects from a context and a backup manager. get reads both
 * providers and passes the results to newInstance, which calls the view model constructor.
 * newInstance can also be called directly with values that are already resolved.
 */
package com.torlenor.wardrobe.ui.backup;

import android.content.Context;

import com.torlenor.wardrobe.data.backup.BackupManager;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class LocalBackupViewModel_Factory implements Factory<LocalBackupViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<BackupManager> backupManagerProvider;

  public LocalBackupViewModel_Factory(Provider<Context> contextProvider,
      Provider<BackupManager> backupManagerProvider) {
    this.contextProvider = contextProvider;
    this.backupManagerProvider = backupManagerProvider;
  }

  @Override
  public LocalBackupViewModel get() {
    // Each get builds a new view model, because this factory keeps no instance between calls.
    return newInstance(contextProvider.get(), backupManagerProvider.get());
  }

  public static LocalBackupViewModel_Factory create(Provider<Context> contextProvider,
      Provider<BackupManager> backupManagerProvider) {
    return new LocalBackupViewModel_Factory(contextProvider, backupManagerProvider);
  }

  // Arguments follow the view model constructor's order: context first, then backup manager.
  public static LocalBackupViewModel newInstance(Context context, BackupManager backupManager) {
    return new LocalBackupViewModel(context, backupManager);
  }
}
