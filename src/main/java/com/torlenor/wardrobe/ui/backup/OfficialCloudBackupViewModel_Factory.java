/*
 * Creates OfficialCloudBackupViewModel instances from five dependencies: a context, a cloud backup
 * repository, an official cloud backup manager, a payment repository and a preference manager. The
 * constructor and create only store the providers. get resolves all five in a fixed order and
 * forwards them to newInstance, which calls the view model constructor. Nothing is cached here, so
 * each get returns a new object.
 */
package com.torlenor.wardrobe.ui.backup;

import android.content.Context;

import com.torlenor.wardrobe.data.cloudbackup.OfficialCloudBackupManager;
import com.torlenor.wardrobe.data.prefs.PreferenceManager;
import com.torlenor.wardrobe.data.repository.cloudbackup.CloudBackupRepository;
import com.torlenor.wardrobe.data.repository.payment.PaymentRepository;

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
public final class OfficialCloudBackupViewModel_Factory implements Factory<OfficialCloudBackupViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<CloudBackupRepository> cloudBackupRepositoryProvider;

  private final Provider<OfficialCloudBackupManager> officialCloudBackupManagerProvider;

  private final Provider<PaymentRepository> paymentRepositoryProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  public OfficialCloudBackupViewModel_Factory(Provider<Context> contextProvider,
      Provider<CloudBackupRepository> cloudBackupRepositoryProvider,
      Provider<OfficialCloudBackupManager> officialCloudBackupManagerProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    this.contextProvider = contextProvider;
    this.cloudBackupRepositoryProvider = cloudBackupRepositoryProvider;
    this.officialCloudBackupManagerProvider = officialCloudBackupManagerProvider;
    this.paymentRepositoryProvider = paymentRepositoryProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  @Override
  public OfficialCloudBackupViewModel get() {
    // Providers are read left to right in argument order. If one throws, no view model is built,
    // but the providers read before it have already supplied their values.
    return newInstance(contextProvider.get(), cloudBackupRepositoryProvider.get(), officialCloudBackupManagerProvider.get(), paymentRepositoryProvider.get(), preferenceManagerProvider.get());
  }

  // Static form of the constructor, taking the same five providers in the same order.
  public static OfficialCloudBackupViewModel_Factory create(Provider<Context> contextProvider,
      Provider<CloudBackupRepository> cloudBackupRepositoryProvider,
      Provider<OfficialCloudBackupManager> officialCloudBackupManagerProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    return new OfficialCloudBackupViewModel_Factory(contextProvider, cloudBackupRepositoryProvider, officialCloudBackupManagerProvider, paymentRepositoryProvider, preferenceManagerProvider);
  }

  // The parameter order mirrors the view model constructor. All five types differ, so a mismatched
  // call fails to compile instead of putting a value into the wrong slot.
  public static OfficialCloudBackupViewModel newInstance(Context context,
      CloudBackupRepository cloudBackupRepository,
      OfficialCloudBackupManager officialCloudBackupManager,
      PaymentRepository paymentRepository, PreferenceManager preferenceManager) {
    return new OfficialCloudBackupViewModel(context, cloudBackupRepository, officialCloudBackupManager, paymentRepository, preferenceManager);
  }
}
