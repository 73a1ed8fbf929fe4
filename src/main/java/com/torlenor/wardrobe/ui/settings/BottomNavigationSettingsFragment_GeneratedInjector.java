/*
 * Declares one injection method that receives a BottomNavigationSettingsFragment instance.
 */
package com.torlenor.wardrobe.ui.settings;

public interface BottomNavigationSettingsFragment_GeneratedInjector {
  void injectBottomNavigationSettingsFragment(
      BottomNavigationSettingsFragment bottomNavigationSettingsFragment);
}
