/*
 * Declares one injection method that receives a RecycleBinFragment instance.
 */
package com.torlenor.wardrobe.ui.recyclebin;

public interface RecycleBinFragment_GeneratedInjector {
  void injectRecycleBinFragment(RecycleBinFragment recycleBinFragment);
}
