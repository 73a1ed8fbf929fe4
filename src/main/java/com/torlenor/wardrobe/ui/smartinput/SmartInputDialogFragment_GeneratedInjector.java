/*
 * Declares one method a component uses to inject a SmartInputDialogFragment.
 */
package com.torlenor.wardrobe.ui.smartinput;

public interface SmartInputDialogFragment_GeneratedInjector {
  void injectSmartInputDialogFragment(SmartInputDialogFragment smartInputDialogFragment);
}
