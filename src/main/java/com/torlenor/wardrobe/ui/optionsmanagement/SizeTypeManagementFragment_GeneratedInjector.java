/*
 * Declares the hook that injects a SizeTypeManagementFragment's fields.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

public interface SizeTypeManagementFragment_GeneratedInjector {
  void injectSizeTypeManagementFragment(SizeTypeManagementFragment sizeTypeManagementFragment);
}
