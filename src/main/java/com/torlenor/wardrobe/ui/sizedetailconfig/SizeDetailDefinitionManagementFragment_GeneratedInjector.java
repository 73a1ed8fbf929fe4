/*
 * Declares one method a component uses to inject a SizeDetailDefinitionManagementFragment's
 * fields.
 */
package com.torlenor.wardrobe.ui.sizedetailconfig;

public interface SizeDetailDefinitionManagementFragment_GeneratedInjector {
  void injectSizeDetailDefinitionManagementFragment(SizeDetailDefinitionManagementFragment sizeDetailDefinitionManagementFragment);
}
