/*
 * Declares the one method through which a Dagger component injects a SeasonStatisticsFragment.
 */
package com.torlenor.wardrobe.ui.statistics;

public interface SeasonStatisticsFragment_GeneratedInjector {
  void injectSeasonStatisticsFragment(SeasonStatisticsFragment seasonStatisticsFragment);
}
