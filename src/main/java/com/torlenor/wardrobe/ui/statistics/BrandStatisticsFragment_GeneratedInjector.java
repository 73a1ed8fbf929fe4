/*
 * Declares one method for injecting dependencies into a BrandStatisticsFragment instance.
 */
package com.torlenor.wardrobe.ui.statistics;

public interface BrandStatisticsFragment_GeneratedInjector {
  void injectBrandStatisticsFragment(BrandStatisticsFragment brandStatisticsFragment);
}
