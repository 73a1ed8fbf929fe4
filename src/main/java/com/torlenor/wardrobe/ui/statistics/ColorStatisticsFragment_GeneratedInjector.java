/*
 * Declares one method for injecting dependencies into a ColorStatisticsFragment instance.
 */
package com.torlenor.wardrobe.ui.statistics;

public interface ColorStatisticsFragment_GeneratedInjector {
  void injectColorStatisticsFragment(ColorStatisticsFragment colorStatisticsFragment);
}
