/*
 * Declares the injection entry point that fills a TagStatisticsFragment's members.
 */
package com.torlenor.wardrobe.ui.statistics;

public interface TagStatisticsFragment_GeneratedInjector {
  void injectTagStatisticsFragment(TagStatisticsFragment tagStatisticsFragment);
}
