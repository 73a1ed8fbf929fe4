/*
 * Declares the injection entry point that fills a StatisticsResultFragment's members.
 */
package com.torlenor.wardrobe.ui.statistics;

public interface StatisticsResultFragment_GeneratedInjector {
  void injectStatisticsResultFragment(StatisticsResultFragment statisticsResultFragment);
}
