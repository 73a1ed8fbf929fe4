/*
 * Declares the one method through which a CategoryManagementFragment receives its injected
 * members.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

public interface CategoryManagementFragment_GeneratedInjector {
  void injectCategoryManagementFragment(CategoryManagementFragment categoryManagementFragment);
}
