/*
 * Declares the single method through which a MatchOverviewFragment has its fields injected.
 */
package com.torlenor.wardrobe.ui.matchoverview;

public interface MatchOverviewFragment_GeneratedInjector {
  void injectMatchOverviewFragment(MatchOverviewFragment matchOverviewFragment);
}
