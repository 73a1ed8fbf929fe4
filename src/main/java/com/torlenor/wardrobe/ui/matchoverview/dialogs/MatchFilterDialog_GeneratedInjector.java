/*
 * Declares the one method through which a MatchFilterDialog receives its injected members.
 */
package com.torlenor.wardrobe.ui.matchoverview.dialogs;

public interface MatchFilterDialog_GeneratedInjector {
  void injectMatchFilterDialog(MatchFilterDialog matchFilterDialog);
}
