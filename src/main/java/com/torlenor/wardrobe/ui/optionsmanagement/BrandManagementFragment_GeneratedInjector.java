/*
 * Declares the one method through which a BrandManagementFragment receives its injected members.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

public interface BrandManagementFragment_GeneratedInjector {
  void injectBrandManagementFragment(BrandManagementFragment brandManagementFragment);
}
