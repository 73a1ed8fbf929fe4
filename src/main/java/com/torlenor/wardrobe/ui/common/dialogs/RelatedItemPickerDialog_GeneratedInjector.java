/*
 * Declares the single hook a component calls to inject a RelatedItemPickerDialog.
 */
package com.torlenor.wardrobe.ui.common.dialogs;

public interface RelatedItemPickerDialog_GeneratedInjector {
  void injectRelatedItemPickerDialog(RelatedItemPickerDialog relatedItemPickerDialog);
}
