/*
 * Declares one injection method that receives a RelatedItemsFragment instance.
 */
package com.torlenor.wardrobe.ui.relateditems;

public interface RelatedItemsFragment_GeneratedInjector {
  void injectRelatedItemsFragment(RelatedItemsFragment relatedItemsFragment);
}
