/*
 * Builds MemberViewModel instances from five Dagger providers. get() asks each provider for one
 * value, in constructor order: Context, MembershipRepository, MembershipStateProvider,
 * PaymentRepository, then PreferenceManager. It passes these to newInstance, which calls the
 * constructor. The static create is the usual way to wrap the providers. newInstance can also be
 * called directly with objects that already exist.
 */
package com.torlenor.wardrobe.ui.member;

import android.content.Context;

import com.torlenor.wardrobe.data.prefs.PreferenceManager;
import com.torlenor.wardrobe.data.repository.membership.MembershipRepository;
import com.torlenor.wardrobe.data.repository.membership.MembershipStateProvider;
import com.torlenor.wardrobe.data.repository.payment.PaymentRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class MemberViewModel_Factory implements Factory<MemberViewModel> {
  // Supplies the Context, which is the first constructor argument.
  private final Provider<Context> contextProvider;

  private final Provider<MembershipRepository> membershipRepositoryProvider;

  private final Provider<MembershipStateProvider> membershipStateProvider;

  private final Provider<PaymentRepository> paymentRepositoryProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  public MemberViewModel_Factory(Provider<Context> contextProvider,
      Provider<MembershipRepository> membershipRepositoryProvider,
      Provider<MembershipStateProvider> membershipStateProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    this.contextProvider = contextProvider;
    this.membershipRepositoryProvider = membershipRepositoryProvider;
    this.membershipStateProvider = membershipStateProvider;
    this.paymentRepositoryProvider = paymentRepositoryProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  // Nothing is cached here, so each call builds a new view model and asks all five providers
  // again. Any reuse of a view model is up to the caller.
  @Override
  public MemberViewModel get() {
    return newInstance(contextProvider.get(), membershipRepositoryProvider.get(), membershipStateProvider.get(), paymentRepositoryProvider.get(), preferenceManagerProvider.get());
  }

  public static MemberViewModel_Factory create(Provider<Context> contextProvider,
      Provider<MembershipRepository> membershipRepositoryProvider,
      Provider<MembershipStateProvider> membershipStateProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    return new MemberViewModel_Factory(contextProvider, membershipRepositoryProvider, membershipStateProvider, paymentRepositoryProvider, preferenceManagerProvider);
  }

  // Keeps the single constructor call in one place, so get() and direct callers stay in step if
  // the constructor's parameters change.
  public static MemberViewModel newInstance(Context context,
      MembershipRepository membershipRepository, MembershipStateProvider membershipStateProvider,
      PaymentRepository paymentRepository, PreferenceManager preferenceManager) {
    return new MemberViewModel(context, membershipRepository, membershipStateProvider, paymentRepository, preferenceManager);
  }
}
