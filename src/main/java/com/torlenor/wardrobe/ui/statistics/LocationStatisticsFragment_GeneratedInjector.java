/*
 * Declares one method for injecting dependencies into a LocationStatisticsFragment instance.
 */
package com.torlenor.wardrobe.ui.statistics;

public interface LocationStatisticsFragment_GeneratedInjector {
  void injectLocationStatisticsFragment(LocationStatisticsFragment locationStatisticsFragment);
}
