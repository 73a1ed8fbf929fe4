/*
 * Declares one method that injects dependencies into an ItemExportConfigFragment instance.
 */
package com.torlenor.wardrobe.ui.itemexport;

public interface ItemExportConfigFragment_GeneratedInjector {
  void injectItemExportConfigFragment(ItemExportConfigFragment itemExportConfigFragment);
}
