/*
 * Declares the one method through which a BatchSmartInputDialogFragment receives its injected
 * members.
 */
package com.torlenor.wardrobe.ui.batchedit.smartinput;

public interface BatchSmartInputDialogFragment_GeneratedInjector {
  void injectBatchSmartInputDialogFragment(
      BatchSmartInputDialogFragment batchSmartInputDialogFragment);
}
