/*
 * Declares the single hook a component calls to inject a BrandPickerDialog.
 */
package com.torlenor.wardrobe.ui.common.dialogs;

public interface BrandPickerDialog_GeneratedInjector {
  void injectBrandPickerDialog(BrandPickerDialog brandPickerDialog);
}
