/*
 * Declares the hook through which Dagger injects fields into CutoutEditorActivity.
 */
package com.torlenor.wardrobe.ui.wardrobe;

public interface CutoutEditorActivity_GeneratedInjector {
  void injectCutoutEditorActivity(CutoutEditorActivity cutoutEditorActivity);
}
