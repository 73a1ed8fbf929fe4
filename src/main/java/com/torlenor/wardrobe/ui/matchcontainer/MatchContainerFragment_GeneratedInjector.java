/*
 * Declares the single method through which a MatchContainerFragment has its fields injected.
 */
package com.torlenor.wardrobe.ui.matchcontainer;

public interface MatchContainerFragment_GeneratedInjector {
  void injectMatchContainerFragment(MatchContainerFragment matchContainerFragment);
}
