/*
 * Declares the method through which a Hilt component injects a RandomMatchRuleEditActivity.
 */
package com.torlenor.wardrobe.ui.randommatch;

public interface RandomMatchRuleEditActivity_GeneratedInjector {
  void injectRandomMatchRuleEditActivity(RandomMatchRuleEditActivity randomMatchRuleEditActivity);
}
