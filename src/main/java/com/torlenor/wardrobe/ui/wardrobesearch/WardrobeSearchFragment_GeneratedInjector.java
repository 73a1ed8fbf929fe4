/*
 * Declares the method Hilt calls to inject dependencies into a WardrobeSearchFragment.
 */
package com.torlenor.wardrobe.ui.wardrobesearch;

public interface WardrobeSearchFragment_GeneratedInjector {
  void injectWardrobeSearchFragment(WardrobeSearchFragment wardrobeSearchFragment);
}
