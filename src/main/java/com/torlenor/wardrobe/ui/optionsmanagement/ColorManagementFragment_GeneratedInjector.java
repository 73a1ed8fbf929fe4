/*
 * Declares the one method through which a ColorManagementFragment receives its injected members.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

public interface ColorManagementFragment_GeneratedInjector {
  void injectColorManagementFragment(ColorManagementFragment colorManagementFragment);
}
