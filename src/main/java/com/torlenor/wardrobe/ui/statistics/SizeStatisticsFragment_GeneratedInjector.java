/*
 * Declares the one method through which a Dagger component injects a SizeStatisticsFragment.
 */
package com.torlenor.wardrobe.ui.statistics;

public interface SizeStatisticsFragment_GeneratedInjector {
  void injectSizeStatisticsFragment(SizeStatisticsFragment sizeStatisticsFragment);
}
