/*
 * Declares one method that injects the dependencies of an ItemFilterDialog.
 */
package com.torlenor.wardrobe.ui.itemoverview.dialogs;

public interface ItemFilterDialog_GeneratedInjector {
  void injectItemFilterDialog(ItemFilterDialog itemFilterDialog);
}
