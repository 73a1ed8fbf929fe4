/*
 * Declares the hook that injects a SizeManagementFragment's fields.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

public interface SizeManagementFragment_GeneratedInjector {
  void injectSizeManagementFragment(SizeManagementFragment sizeManagementFragment);
}
