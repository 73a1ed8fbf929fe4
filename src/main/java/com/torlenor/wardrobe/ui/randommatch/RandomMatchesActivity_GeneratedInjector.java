/*
 * Declares the method through which a Hilt component injects a RandomMatchesActivity.
 */
package com.torlenor.wardrobe.ui.randommatch;

public interface RandomMatchesActivity_GeneratedInjector {
  void injectRandomMatchesActivity(RandomMatchesActivity randomMatchesActivity);
}
