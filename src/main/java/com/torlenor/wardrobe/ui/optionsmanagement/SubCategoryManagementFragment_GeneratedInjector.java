/*
 * Declares a single method through which a SubCategoryManagementFragment instance gets injected.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

public interface SubCategoryManagementFragment_GeneratedInjector {
  void injectSubCategoryManagementFragment(SubCategoryManagementFragment subCategoryManagementFragment);
}
