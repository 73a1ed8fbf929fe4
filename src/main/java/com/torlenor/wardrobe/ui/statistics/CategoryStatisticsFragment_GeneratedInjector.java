/*
 * Declares one method for injecting dependencies into a CategoryStatisticsFragment instance.
 */
package com.torlenor.wardrobe.ui.statistics;

public interface CategoryStatisticsFragment_GeneratedInjector {
  void injectCategoryStatisticsFragment(CategoryStatisticsFragment categoryStatisticsFragment);
}
