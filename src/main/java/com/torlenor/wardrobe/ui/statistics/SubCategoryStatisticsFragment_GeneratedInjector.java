/*
 * Declares the injection entry point that fills a SubCategoryStatisticsFragment's members.
 */
package com.torlenor.wardrobe.ui.statistics;

public interface SubCategoryStatisticsFragment_GeneratedInjector {
  void injectSubCategoryStatisticsFragment(
      SubCategoryStatisticsFragment subCategoryStatisticsFragment);
}
