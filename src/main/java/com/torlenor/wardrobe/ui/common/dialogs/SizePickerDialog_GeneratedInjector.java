/*
 * Declares the single hook a component calls to inject a SizePickerDialog.
 */
package com.torlenor.wardrobe.ui.common.dialogs;

public interface SizePickerDialog_GeneratedInjector {
  void injectSizePickerDialog(SizePickerDialog sizePickerDialog);
}
