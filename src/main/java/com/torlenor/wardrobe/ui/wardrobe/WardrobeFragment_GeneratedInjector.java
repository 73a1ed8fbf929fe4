/*
 * Declares the hook through which Dagger injects fields into WardrobeFragment.
 */
package com.torlenor.wardrobe.ui.wardrobe;

public interface WardrobeFragment_GeneratedInjector {
  void injectWardrobeFragment(WardrobeFragment wardrobeFragment);
}
