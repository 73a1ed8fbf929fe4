/*
 * Fills a CloudCoinPurchaseActivity's three dependency fields: a cloud backup repository, a
 * payment repository and a preference manager. The providers passed to the constructor or to
 * create are only stored. They are read when injectMembers runs, which fetches one value from each
 * provider and passes it to the matching static setter. The setters write straight into the
 * activity, so injectMembers must run before the activity reads those fields.
 */
package com.torlenor.wardrobe.ui.backup;

import com.torlenor.wardrobe.data.prefs.PreferenceManager;
import com.torlenor.wardrobe.data.repository.cloudbackup.CloudBackupRepository;
import com.torlenor.wardrobe.data.repository.payment.PaymentRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "SpellCheckingInspection",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class CloudCoinPurchaseActivity_MembersInjector implements MembersInjector<CloudCoinPurchaseActivity> {
  private final Provider<CloudBackupRepository> cloudBackupRepositoryProvider;

  private final Provider<PaymentRepository> paymentRepositoryProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  public CloudCoinPurchaseActivity_MembersInjector(
      Provider<CloudBackupRepository> cloudBackupRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    this.cloudBackupRepositoryProvider = cloudBackupRepositoryProvider;
    this.paymentRepositoryProvider = paymentRepositoryProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  // Static form of the constructor, taking the same three providers in the same order.
  public static MembersInjector<CloudCoinPurchaseActivity> create(
      Provider<CloudBackupRepository> cloudBackupRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    return new CloudCoinPurchaseActivity_MembersInjector(cloudBackupRepositoryProvider, paymentRepositoryProvider, preferenceManagerProvider);
  }

  @Override
  public void injectMembers(CloudCoinPurchaseActivity instance) {
    // The order is backup repository, then payment repository, then preferences. If a provider
    // throws, the fields before it are already assigned and the later ones stay unset.
    injectCloudBackupRepository(instance, cloudBackupRepositoryProvider.get());
    injectPaymentRepository(instance, paymentRepositoryProvider.get());
    injectPreferenceManager(instance, preferenceManagerProvider.get());
  }

  public static void injectCloudBackupRepository(CloudCoinPurchaseActivity instance,
      CloudBackupRepository cloudBackupRepository) {
    instance.cloudBackupRepository = cloudBackupRepository;
  }

  public static void injectPaymentRepository(CloudCoinPurchaseActivity instance,
      PaymentRepository paymentRepository) {
    // Assigns the value as given, with no null check, so a null argument leaves the activity
    // holding null.
    instance.paymentRepository = paymentRepository;
  }

  public static void injectPreferenceManager(CloudCoinPurchaseActivity instance,
      PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }
}
