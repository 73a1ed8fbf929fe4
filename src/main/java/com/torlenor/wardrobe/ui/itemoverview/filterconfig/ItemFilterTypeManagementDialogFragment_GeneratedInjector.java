/*
 * Declares one method that injects the dependencies of an ItemFilterTypeManagementDialogFragment
 * instance.
 */
package com.torlenor.wardrobe.ui.itemoverview.filterconfig;

public interface ItemFilterTypeManagementDialogFragment_GeneratedInjector {
  void injectItemFilterTypeManagementDialogFragment(
      ItemFilterTypeManagementDialogFragment itemFilterTypeManagementDialogFragment);
}
