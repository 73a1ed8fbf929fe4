/*
 * Declares the one method through which a component fills a CurrencyEditText's injected fields.
 */
package com.torlenor.wardrobe.ui.common.widgets;

public interface CurrencyEditText_GeneratedInjector {
  void injectCurrencyEditText(CurrencyEditText currencyEditText);
}
