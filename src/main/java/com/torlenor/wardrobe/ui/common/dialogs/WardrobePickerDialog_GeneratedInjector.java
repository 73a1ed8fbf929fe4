/*
 * Declares the single hook a component calls to inject a WardrobePickerDialog.
 */
package com.torlenor.wardrobe.ui.common.dialogs;

public interface WardrobePickerDialog_GeneratedInjector {
  void injectWardrobePickerDialog(WardrobePickerDialog wardrobePickerDialog);
}
