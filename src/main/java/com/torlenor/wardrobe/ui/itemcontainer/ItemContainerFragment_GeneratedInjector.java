/*
 * Declares the one method a component implements to fill ItemContainerFragment's injected fields.
 */
package com.torlenor.wardrobe.ui.itemcontainer;

public interface ItemContainerFragment_GeneratedInjector {
  void injectItemContainerFragment(ItemContainerFragment itemContainerFragment);
}
