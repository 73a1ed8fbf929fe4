/*
 * Declares the one method through which a LocationManagementFragment receives its injected
 * members.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

public interface LocationManagementFragment_GeneratedInjector {
  void injectLocationManagementFragment(LocationManagementFragment locationManagementFragment);
}
