/*
 * Declares one method that takes an ItemImageManagerFragment to be injected.
 */
package com.torlenor.wardrobe.ui.itemimagemanager;

public interface ItemImageManagerFragment_GeneratedInjector {
  void injectItemImageManagerFragment(ItemImageManagerFragment itemImageManagerFragment);
}
