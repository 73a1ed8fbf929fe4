/*
 * Declares one method that injects the dependencies of an ItemOverviewFragment.
 */
package com.torlenor.wardrobe.ui.itemoverview;

public interface ItemOverviewFragment_GeneratedInjector {
  void injectItemOverviewFragment(ItemOverviewFragment itemOverviewFragment);
}
