/*
 * Declares the method through which Hilt injects dependencies into
 * StatisticsChartOverviewFragment.
 */
package com.torlenor.wardrobe.ui.statistics.chart;

public interface StatisticsChartOverviewFragment_GeneratedInjector {
  void injectStatisticsChartOverviewFragment(
      StatisticsChartOverviewFragment statisticsChartOverviewFragment);
}
