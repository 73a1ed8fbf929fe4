/*
 * Sets the configManager field of an ItemFilterTypeManagementDialogFragment from a Dagger Provider
 * of ItemFilterTypeConfigManager. The constructor or create stores the provider, and injectMembers
 * passes the provider's value to the static setter, which callers can also use directly.
 */
package com.torlenor.wardrobe.ui.itemoverview.filterconfig;

import com.torlenor.wardrobe.data.filterconfig.ItemFilterTypeConfigManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ItemFilterTypeManagementDialogFragment_MembersInjector implements MembersInjector<ItemFilterTypeManagementDialogFragment> {
  private final Provider<ItemFilterTypeConfigManager> configManagerProvider;

  public ItemFilterTypeManagementDialogFragment_MembersInjector(
      Provider<ItemFilterTypeConfigManager> configManagerProvider) {
    this.configManagerProvider = configManagerProvider;
  }

  public static MembersInjector<ItemFilterTypeManagementDialogFragment> create(
      Provider<ItemFilterTypeConfigManager> configManagerProvider) {
    return new ItemFilterTypeManagementDialogFragment_MembersInjector(configManagerProvider);
  }

  @Override
  public void injectMembers(ItemFilterTypeManagementDialogFragment instance) {
    // Calls get on every injection, so whether dialogs share one config manager depends on how the
    // provider is scoped.
    injectConfigManager(instance, configManagerProvider.get());
  }

  public static void injectConfigManager(ItemFilterTypeManagementDialogFragment instance,
      ItemFilterTypeConfigManager configManager) {
    // This writes the field directly, so the field must be visible within this package.
    instance.configManager = configManager;
  }
}
