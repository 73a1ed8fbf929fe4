/*
 * Declares the injection entry point that fills a TagTypeStatisticsFragment's members.
 */
package com.torlenor.wardrobe.ui.statistics;

public interface TagTypeStatisticsFragment_GeneratedInjector {
  void injectTagTypeStatisticsFragment(TagTypeStatisticsFragment tagTypeStatisticsFragment);
}
