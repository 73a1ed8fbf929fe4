/*
 * Declares one injection method that receives a RelatedMatchesFragment instance.
 */
package com.torlenor.wardrobe.ui.relatedmatches;

public interface RelatedMatchesFragment_GeneratedInjector {
  void injectRelatedMatchesFragment(RelatedMatchesFragment relatedMatchesFragment);
}
