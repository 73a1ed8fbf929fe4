/*
 * Supplies a WebDAVBackupActivity with its member feature access gate. The constructor keeps the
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
public final class WebDAVBackupActivity_MembersInjector implements MembersInjector<WebDAVBackupActivity> {
  private final Provider<MemberFeatureAccessGate> memberFeatureAccessGateProvider;

  public WebDAVBackupActivity_MembersInjector(
      Provider<MemberFeatureAccessGate> memberFeatureAccessGateProvider) {
    this.memberFeatureAccessGateProvider = memberFeatureAccessGateProvider;
  }

  public static MembersInjector<WebDAVBackupActivity> create(
      Provider<MemberFeatureAccessGate> memberFeatureAccessGateProvider) {
    return new WebDAVBackupActivity_MembersInjector(memberFeatureAccessGateProvider);
  }

  @Override
  public void injectMembers(WebDAVBackupActivity instance) {
    // The provider is read on each call rather than once at construction. Injecting the same
    // activity twice can therefore assign a different gate if the binding is unscoped.
    injectMemberFeatureAccessGate(instance, memberFeatureAccessGateProvider.get());
  }

  public static void injectMemberFeatureAccessGate(WebDAVBackupActivity instance,
      MemberFeatureAccessGate memberFeatureAccessGate) {
    instance.memberFeatureAccessGate = memberFeatureAccessGate;
  }
}
