/*
 * Builds WebDAVBackupViewModel objects from a context, a WebDAV configuration manager, a WebDAV
 * client and a backup manager. The providers are stored when the factory is built. Each get
 * resolves all four and forwards them to newInstance, which calls the view model constructor. No
 * instance is kept between calls, so every get gives a new view model.
 */
package com.torlenor.wardrobe.ui.backup;

import android.content.Context;

import com.torlenor.wardrobe.data.backup.BackupManager;
import com.torlenor.wardrobe.data.webdav.WebDAVClient;
import com.torlenor.wardrobe.data.webdav.WebDAVConfigManager;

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
public final class WebDAVBackupViewModel_Factory implements Factory<WebDAVBackupViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<WebDAVConfigManager> configManagerProvider;

  private final Provider<WebDAVClient> webDAVClientProvider;

  private final Provider<BackupManager> backupManagerProvider;

  public WebDAVBackupViewModel_Factory(Provider<Context> contextProvider,
      Provider<WebDAVConfigManager> configManagerProvider,
      Provider<WebDAVClient> webDAVClientProvider,
      Provider<BackupManager> backupManagerProvider) {
    this.contextProvider = contextProvider;
    this.configManagerProvider = configManagerProvider;
    this.webDAVClientProvider = webDAVClientProvider;
    this.backupManagerProvider = backupManagerProvider;
  }

  @Override
  public WebDAVBackupViewModel get() {
    // Providers are read in argument order. If one throws, the view model is not created, but the
    // providers read before it have already supplied their values.
    return newInstance(contextProvider.get(), configManagerProvider.get(), webDAVClientProvider.get(), backupManagerProvider.get());
  }

  public static WebDAVBackupViewModel_Factory create(Provider<Context> contextProvider,
      Provider<WebDAVConfigManager> configManagerProvider,
      Provider<WebDAVClient> webDAVClientProvider,
      Provider<BackupManager> backupManagerProvider) {
    return new WebDAVBackupViewModel_Factory(contextProvider, configManagerProvider, webDAVClientProvider, backupManagerProvider);
  }

  // The parameter order mirrors the view model constructor. Because all four types differ, a
  // mismatched call fails to compile.
  public static WebDAVBackupViewModel newInstance(Context context,
      WebDAVConfigManager configManager, WebDAVClient webDAVClient,
      BackupManager backupManager) {
    return new WebDAVBackupViewModel(context, configManager, webDAVClient, backupManager);
  }
}
