/*
 * Declares the method a Hilt component implements to inject a MarkEditorActivity.
 */
package com.torlenor.wardrobe.ui.mark;

public interface MarkEditorActivity_GeneratedInjector {
  void injectMarkEditorActivity(MarkEditorActivity markEditorActivity);
}
