/*
 * Assigns a cloud backup repository and a preference manager to a CloudCoinLedgerActivity's
 * fields. The class keeps one provider per dependency. injectMembers asks each provider for a
 * value at call time and hands it to a static setter, which writes straight into the activity's
 * field. The static setters can also be called on their own to set a single field.
 */
package com.torlenor.wardrobe.ui.backup;

import com.torlenor.wardrobe.data.prefs.PreferenceManager;
import com.torlenor.wardrobe.data.repository.cloudbackup.CloudBackupRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "SpellCheckingInspection",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class CloudCoinLedgerActivity_MembersInjector implements MembersInjector<CloudCoinLedgerActivity> {
  private final Provider<CloudBackupRepository> cloudBackupRepositoryProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  public CloudCoinLedgerActivity_MembersInjector(
      Provider<CloudBackupRepository> cloudBackupRepositoryProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    this.cloudBackupRepositoryProvider = cloudBackupRepositoryProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  public static MembersInjector<CloudCoinLedgerActivity> create(
      Provider<CloudBackupRepository> cloudBackupRepositoryProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    return new CloudCoinLedgerActivity_MembersInjector(cloudBackupRepositoryProvider, preferenceManagerProvider);
  }

  @Override
  public void injectMembers(CloudCoinLedgerActivity instance) {
    // Each call to injectMembers pulls values from the providers again. Whether two activities
    // share one repository depends on how the provider is bound, not on this class.
    injectCloudBackupRepository(instance, cloudBackupRepositoryProvider.get());
    injectPreferenceManager(instance, preferenceManagerProvider.get());
  }

  public static void injectCloudBackupRepository(CloudCoinLedgerActivity instance,
      CloudBackupRepository cloudBackupRepository) {
    // Writes the field directly, so the field must stay non-private and visible from this package.
    instance.cloudBackupRepository = cloudBackupRepository;
  }

  public static void injectPreferenceManager(CloudCoinLedgerActivity instance,
      PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }
}
