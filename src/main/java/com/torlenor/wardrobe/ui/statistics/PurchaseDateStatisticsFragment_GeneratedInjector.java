/*
 * Declares one method for injecting dependencies into a PurchaseDateStatisticsFragment instance.
 */
package com.torlenor.wardrobe.ui.statistics;

public interface PurchaseDateStatisticsFragment_GeneratedInjector {
  void injectPurchaseDateStatisticsFragment(
      PurchaseDateStatisticsFragment purchaseDateStatisticsFragment);
}
