/*
 * Fills three fields of an existing MemberActivity: a PreferenceManager, a StoreMembershipService
 * and a MembershipStateProvider. The constructor, or the static create, stores one Dagger provider
 * per field. injectMembers then pulls one value from each provider and hands it to a matching
 * static setter, which assigns the activity field directly. Those fields must therefore be visible
 * to this package.
 */
package com.torlenor.wardrobe.ui.member;

import com.torlenor.wardrobe.data.prefs.PreferenceManager;
import com.torlenor.wardrobe.data.repository.membership.MembershipStateProvider;
import com.torlenor.wardrobe.data.repository.membership.StoreMembershipService;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MemberActivity_MembersInjector implements MembersInjector<MemberActivity> {
  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<StoreMembershipService> storeMembershipServiceProvider;

  private final Provider<MembershipStateProvider> membershipStateProvider;

  public MemberActivity_MembersInjector(Provider<PreferenceManager> preferenceManagerProvider,
      Provider<StoreMembershipService> storeMembershipServiceProvider,
      Provider<MembershipStateProvider> membershipStateProvider) {
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.storeMembershipServiceProvider = storeMembershipServiceProvider;
    this.membershipStateProvider = membershipStateProvider;
  }

  public static MembersInjector<MemberActivity> create(
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<StoreMembershipService> storeMembershipServiceProvider,
      Provider<MembershipStateProvider> membershipStateProvider) {
    return new MemberActivity_MembersInjector(preferenceManagerProvider, storeMembershipServiceProvider, membershipStateProvider);
  }

  // Fields are set in a fixed order: preferences, then the store service, then the state provider.
  // Each get() may build a new object or return a shared one, depending on how that provider is
  // scoped.
  @Override
  public void injectMembers(MemberActivity instance) {
    injectPreferenceManager(instance, preferenceManagerProvider.get());
    injectStoreMembershipService(instance, storeMembershipServiceProvider.get());
    injectMembershipStateProvider(instance, membershipStateProvider.get());
  }

  // Static, so callers can set the field without an injector instance. There is no null check, so
  // a null argument is stored as it is.
  public static void injectPreferenceManager(MemberActivity instance,
      PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }

  public static void injectStoreMembershipService(MemberActivity instance,
      StoreMembershipService storeMembershipService) {
    instance.storeMembershipService = storeMembershipService;
  }

  // Overwrites any earlier value of the activity's membershipStateProvider field.
  public static void injectMembershipStateProvider(MemberActivity instance,
      MembershipStateProvider membershipStateProvider) {
    instance.membershipStateProvider = membershipStateProvider;
  }
}
