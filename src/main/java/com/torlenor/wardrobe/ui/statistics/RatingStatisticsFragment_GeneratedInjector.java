/*
 * Declares the one method through which a Dagger component injects a RatingStatisticsFragment.
 */
package com.torlenor.wardrobe.ui.statistics;

public interface RatingStatisticsFragment_GeneratedInjector {
  void injectRatingStatisticsFragment(RatingStatisticsFragment ratingStatisticsFragment);
}
