package com.torlenor.wardrobe.ui.categorydetail;

/**
 * Entry point the component uses to inject CategoryDetailFragment.
 */
public interface CategoryDetailFragment_GeneratedInjector {
  void injectCategoryDetailFragment(CategoryDetailFragment categoryDetailFragment);
}
