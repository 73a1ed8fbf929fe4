/*
 * Assigns a member feature access gate and a preference manager to an OfficialCloudBackupActivity.
 * The class holds a provider for each dependency. injectMembers resolves both providers when it is
 * called and passes each value to a static setter that writes the activity's field directly. The
 * setters can also be used alone to set one field.
 */
package com.torlenor.wardrobe.ui.backup;

import com.torlenor.wardrobe.data.prefs.PreferenceManager;
import com.torlenor.wardrobe.data.repository.membership.MemberFeatureAccessGate;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "SpellCheckingInspection",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class OfficialCloudBackupActivity_MembersInjector implements MembersInjector<OfficialCloudBackupActivity> {
  private final Provider<MemberFeatureAccessGate> memberFeatureAccessGateProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  public OfficialCloudBackupActivity_MembersInjector(
      Provider<MemberFeatureAccessGate> memberFeatureAccessGateProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    this.memberFeatureAccessGateProvider = memberFeatureAccessGateProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  public static MembersInjector<OfficialCloudBackupActivity> create(
      Provider<MemberFeatureAccessGate> memberFeatureAccessGateProvider,
      Provider<PreferenceManager> preferenceManagerProvider) {
    return new OfficialCloudBackupActivity_MembersInjector(memberFeatureAccessGateProvider, preferenceManagerProvider);
  }

  @Override
  public void injectMembers(OfficialCloudBackupActivity instance) {
    // The gate is set before the preference manager. If the gate provider throws, neither field is
    // assigned.
    injectMemberFeatureAccessGate(instance, memberFeatureAccessGateProvider.get());
    injectPreferenceManager(instance, preferenceManagerProvider.get());
  }

  public static void injectMemberFeatureAccessGate(OfficialCloudBackupActivity instance,
      MemberFeatureAccessGate memberFeatureAccessGate) {
    // Assigns the value as given, with no null check, and overwrites any value already in the
    // field.
    instance.memberFeatureAccessGate = memberFeatureAccessGate;
  }

  public static void injectPreferenceManager(OfficialCloudBackupActivity instance,
      PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }
}
