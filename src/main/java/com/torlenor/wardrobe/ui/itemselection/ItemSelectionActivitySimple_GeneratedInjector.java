/*
 * Declares the method a dependency component implements to inject fields into
 * ItemSelectionActivitySimple.
 */
package com.torlenor.wardrobe.ui.itemselection;

public interface ItemSelectionActivitySimple_GeneratedInjector {
  void injectItemSelectionActivitySimple(ItemSelectionActivitySimple itemSelectionActivitySimple);
}
