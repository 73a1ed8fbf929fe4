/*
 * Declares one method a component uses to inject a SizeDetailCategoryConfigFragment's fields.
 */
package com.torlenor.wardrobe.ui.sizedetailconfig;

public interface SizeDetailCategoryConfigFragment_GeneratedInjector {
  void injectSizeDetailCategoryConfigFragment(SizeDetailCategoryConfigFragment sizeDetailCategoryConfigFragment);
}
