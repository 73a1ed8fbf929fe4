/*
 * Declares one method that injects dependencies into an ItemDetailFragment instance.
 */
package com.torlenor.wardrobe.ui.itemdetail;

public interface ItemDetailFragment_GeneratedInjector {
  void injectItemDetailFragment(ItemDetailFragment itemDetailFragment);
}
