/*
 * Declares one method for injecting dependencies into a PriceStatisticsFragment instance.
 */
package com.torlenor.wardrobe.ui.statistics;

public interface PriceStatisticsFragment_GeneratedInjector {
  void injectPriceStatisticsFragment(PriceStatisticsFragment priceStatisticsFragment);
}
