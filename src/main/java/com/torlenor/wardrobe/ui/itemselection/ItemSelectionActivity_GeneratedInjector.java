/*
 * Declares one method that injects the dependencies of an ItemSelectionActivity.
 */
package com.torlenor.wardrobe.ui.itemselection;

public interface ItemSelectionActivity_GeneratedInjector {
  void injectItemSelectionActivity(ItemSelectionActivity itemSelectionActivity);
}
