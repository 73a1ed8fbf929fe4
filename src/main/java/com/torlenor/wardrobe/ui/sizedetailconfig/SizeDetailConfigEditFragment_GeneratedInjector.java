/*
 * Declares one method a component uses to inject a SizeDetailConfigEditFragment.
 */
package com.torlenor.wardrobe.ui.sizedetailconfig;

public interface SizeDetailConfigEditFragment_GeneratedInjector {
  void injectSizeDetailConfigEditFragment(SizeDetailConfigEditFragment sizeDetailConfigEditFragment);
}
