/*
 * Declares the single method a component calls to fill this activity's injected fields.
 */
package com.torlenor.wardrobe.ui.backup;

public interface CloudCoinPurchaseActivity_GeneratedInjector {
  void injectCloudCoinPurchaseActivity(CloudCoinPurchaseActivity cloudCoinPurchaseActivity);
}
