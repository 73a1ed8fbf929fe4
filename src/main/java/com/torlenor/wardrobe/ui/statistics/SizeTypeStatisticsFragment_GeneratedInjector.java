/*
 * Declares the one method through which a Dagger component injects a SizeTypeStatisticsFragment.
 */
package com.torlenor.wardrobe.ui.statistics;

public interface SizeTypeStatisticsFragment_GeneratedInjector {
  void injectSizeTypeStatisticsFragment(SizeTypeStatisticsFragment sizeTypeStatisticsFragment);
}
