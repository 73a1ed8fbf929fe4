/*
 * Declares the hook through which Dagger injects WardrobeManagementFragment's fields.
 */
package com.torlenor.wardrobe.ui.wardrobemanagement;

public interface WardrobeManagementFragment_GeneratedInjector {
  void injectWardrobeManagementFragment(WardrobeManagementFragment wardrobeManagementFragment);
}
