/*
 * Declares the one method through which a component fills an
 * InspirationCollectionManagementFragment's injected fields.
 */
package com.torlenor.wardrobe.ui.inspiration;

public interface InspirationCollectionManagementFragment_GeneratedInjector {
  void injectInspirationCollectionManagementFragment(
      InspirationCollectionManagementFragment inspirationCollectionManagementFragment);
}
