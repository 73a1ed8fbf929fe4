/*
 * Declares the one method through which a Dagger component injects a RangeStatisticsFragment.
 */
package com.torlenor.wardrobe.ui.statistics;

public interface RangeStatisticsFragment_GeneratedInjector {
  void injectRangeStatisticsFragment(RangeStatisticsFragment rangeStatisticsFragment);
}
