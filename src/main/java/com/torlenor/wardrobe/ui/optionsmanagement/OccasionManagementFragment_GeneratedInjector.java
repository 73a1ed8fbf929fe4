/*
 * Declares the hook that injects an OccasionManagementFragment's fields.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

public interface OccasionManagementFragment_GeneratedInjector {
  void injectOccasionManagementFragment(OccasionManagementFragment occasionManagementFragment);
}
