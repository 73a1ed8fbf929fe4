/*
 * Declares the one method through which a BatchItemEditFragment receives its injected members.
 */
package com.torlenor.wardrobe.ui.batchedit;

public interface BatchItemEditFragment_GeneratedInjector {
  void injectBatchItemEditFragment(BatchItemEditFragment batchItemEditFragment);
}
