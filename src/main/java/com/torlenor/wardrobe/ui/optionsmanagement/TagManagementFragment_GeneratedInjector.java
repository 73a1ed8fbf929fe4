/*
 * Declares a single method through which a TagManagementFragment instance gets injected.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

public interface TagManagementFragment_GeneratedInjector {
  void injectTagManagementFragment(TagManagementFragment tagManagementFragment);
}
