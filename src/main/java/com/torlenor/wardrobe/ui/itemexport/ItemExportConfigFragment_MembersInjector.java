/*
 * Sets the memberFeatureAccessGate field of an ItemExportConfigFragment. The provider is stored at
 * construction, and injectMembers takes one value from it and passes it to the static setter,
 * which writes the field directly.
 */
package com.torlenor.wardrobe.ui.itemexport;

import com.torlenor.wardrobe.data.repository.membership.MemberFeatureAccessGate;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ItemExportConfigFragment_MembersInjector implements MembersInjector<ItemExportConfigFragment> {
  private final Provider<MemberFeatureAccessGate> memberFeatureAccessGateProvider;

  public ItemExportConfigFragment_MembersInjector(
      Provider<MemberFeatureAccessGate> memberFeatureAccessGateProvider) {
    this.memberFeatureAccessGateProvider = memberFeatureAccessGateProvider;
  }

  public static MembersInjector<ItemExportConfigFragment> create(
      Provider<MemberFeatureAccessGate> memberFeatureAccessGateProvider) {
    return new ItemExportConfigFragment_MembersInjector(memberFeatureAccessGateProvider);
  }

  @Override
  public void injectMembers(ItemExportConfigFragment instance) {
    injectMemberFeatureAccessGate(instance, memberFeatureAccessGateProvider.get());
  }

  public static void injectMemberFeatureAccessGate(ItemExportConfigFragment instance,
      MemberFeatureAccessGate memberFeatureAccessGate) {
    // Assigns the field with no checks, so a null gate passed here is stored as it is.
    instance.memberFeatureAccessGate = memberFeatureAccessGate;
  }
}
