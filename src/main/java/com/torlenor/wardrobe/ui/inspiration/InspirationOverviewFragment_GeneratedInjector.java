/*
 * Declares the one method through which a component fills an InspirationOverviewFragment's
 * injected fields.
 */
package com.torlenor.wardrobe.ui.inspiration;

public interface InspirationOverviewFragment_GeneratedInjector {
  void injectInspirationOverviewFragment(InspirationOverviewFragment inspirationOverviewFragment);
}
