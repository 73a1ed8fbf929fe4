/*
 * Declares one method that injects dependencies into an ItemDetailAttributeConfigDialogFragment
 * instance.
 */
package com.torlenor.wardrobe.ui.itemdetail.config;

public interface ItemDetailAttributeConfigDialogFragment_GeneratedInjector {
  void injectItemDetailAttributeConfigDialogFragment(
      ItemDetailAttributeConfigDialogFragment itemDetailAttributeConfigDialogFragment);
}
