/*
 * Declares one injection method that receives a SettingsFragment instance.
 */
package com.torlenor.wardrobe.ui.settings;

public interface SettingsFragment_GeneratedInjector {
  void injectSettingsFragment(SettingsFragment settingsFragment);
}
