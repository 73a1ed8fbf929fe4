/*
 * Declares the hook that injects an OptionEditFragment's fields.
 */
package com.torlenor.wardrobe.ui.optionsmanagement;

public interface OptionEditFragment_GeneratedInjector {
  void injectOptionEditFragment(OptionEditFragment optionEditFragment);
}
