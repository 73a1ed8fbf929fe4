/*
 * Declares the single method through which a MatchDetailFragment has its fields injected.
 */
package com.torlenor.wardrobe.ui.matchdetail;

public interface MatchDetailFragment_GeneratedInjector {
  void injectMatchDetailFragment(MatchDetailFragment matchDetailFragment);
}
