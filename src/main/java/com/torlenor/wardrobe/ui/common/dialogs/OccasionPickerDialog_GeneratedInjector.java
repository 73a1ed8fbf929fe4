/*
 * Declares the single hook a component calls to inject an OccasionPickerDialog.
 */
package com.torlenor.wardrobe.ui.common.dialogs;

public interface OccasionPickerDialog_GeneratedInjector {
  void injectOccasionPickerDialog(OccasionPickerDialog occasionPickerDialog);
}
