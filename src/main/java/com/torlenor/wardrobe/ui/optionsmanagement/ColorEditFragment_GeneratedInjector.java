/*
 * Declares the one method through which a ColorEditFragment receives its injected members.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

public interface ColorEditFragment_GeneratedInjector {
  void injectColorEditFragment(ColorEditFragment colorEditFragment);
}
