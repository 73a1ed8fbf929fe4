/*
 * Declares a single method through which a TagTypeManagementFragment instance gets injected.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

public interface TagTypeManagementFragment_GeneratedInjector {
  void injectTagTypeManagementFragment(TagTypeManagementFragment tagTypeManagementFragment);
}
