/*
 * Sets the configManager field of an ItemDetailAttributeConfigDialogFragment from a stored
 * provider. injectMembers calls get on the provider and passes the result to the static setter,
 * which can also be called on its own.
 */
package com.torlenor.wardrobe.ui.itemdetail.config;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ItemDetailAttributeConfigDialogFragment_MembersInjector implements MembersInjector<ItemDetailAttributeConfigDialogFragment> {
  private final Provider<ItemDetailAttributeConfigManager> configManagerProvider;

  public ItemDetailAttributeConfigDialogFragment_MembersInjector(
      Provider<ItemDetailAttributeConfigManager> configManagerProvider) {
    this.configManagerProvider = configManagerProvider;
  }

  public static MembersInjector<ItemDetailAttributeConfigDialogFragment> create(
      Provider<ItemDetailAttributeConfigManager> configManagerProvider) {
    return new ItemDetailAttributeConfigDialogFragment_MembersInjector(configManagerProvider);
  }

  @Override
  public void injectMembers(ItemDetailAttributeConfigDialogFragment instance) {
    // get is called on every injection, so injecting the same fragment again may replace the field
    // with a different instance, depending on the binding.
    injectConfigManager(instance, configManagerProvider.get());
  }

  public static void injectConfigManager(ItemDetailAttributeConfigDialogFragment instance,
      ItemDetailAttributeConfigManager configManager) {
    instance.configManager = configManager;
  }
}
