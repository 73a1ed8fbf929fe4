/*
 * Supplies a LocalBackupActivity with its member feature access gate. The constructor keeps the
 * provider. injectMembers takes one value from it at call time and passes it to the static setter,
 * which writes the activity's field directly.
 */
package com.torlenor.wardrobe.ui.backup;

import com.torlenor.wardrobe.data.repository.membership.MemberFeatureAccessGate;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "SpellCheckingInspection",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class LocalBackupActivity_MembersInjector implements MembersInjector<LocalBackupActivity> {
  private final Provider<MemberFeatureAccessGate> memberFeatureAccessGateProvider;

  public LocalBackupActivity_MembersInjector(
      Provider<MemberFeatureAccessGate> memberFeatureAccessGateProvider) {
    this.memberFeatureAccessGateProvider = memberFeatureAccessGateProvider;
  }

  public static MembersInjector<LocalBackupActivity> create(
      Provider<MemberFeatureAccessGate> memberFeatureAccessGateProvider) {
    return new LocalBackupActivity_MembersInjector(memberFeatureAccessGateProvider);
  }

  @Override
  public void injectMembers(LocalBackupActivity instance) {
    // The provider is read on each call rather than once at construction. Injecting the same
    // activity twice can therefore assign a different gate if the binding is unscoped.
    injectMemberFeatureAccessGate(instance, memberFeatureAccessGateProvider.get());
  }

  public static void injectMemberFeatureAccessGate(LocalBackupActivity instance,
      MemberFeatureAccessGate memberFeatureAccessGate) {
    instance.memberFeatureAccessGate = memberFeatureAccessGate;
  }
}
