/*
 * Declares the method a Hilt component implements to inject a MatchSelectionActivity.
 */
package com.torlenor.wardrobe.ui.match;

public interface MatchSelectionActivity_GeneratedInjector {
  void injectMatchSelectionActivity(MatchSelectionActivity matchSelectionActivity);
}
