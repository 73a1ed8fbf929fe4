/*
 * Declares the method through which a Hilt component injects a PinEditorActivity.
 */
package com.torlenor.wardrobe.ui.pin;

public interface PinEditorActivity_GeneratedInjector {
  void injectPinEditorActivity(PinEditorActivity pinEditorActivity);
}
