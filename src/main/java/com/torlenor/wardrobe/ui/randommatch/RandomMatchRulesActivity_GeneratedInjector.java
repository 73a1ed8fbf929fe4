/*
 * Declares the method through which a Hilt component injects a RandomMatchRulesActivity.
 */
package com.torlenor.wardrobe.ui.randommatch;

public interface RandomMatchRulesActivity_GeneratedInjector {
  void injectRandomMatchRulesActivity(RandomMatchRulesActivity randomMatchRulesActivity);
}
