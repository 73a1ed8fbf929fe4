/*
 * Declares the method a Hilt component implements to inject a MatchFragment.
 */
package com.torlenor.wardrobe.ui.match;

public interface MatchFragment_GeneratedInjector {
  void injectMatchFragment(MatchFragment matchFragment);
}
