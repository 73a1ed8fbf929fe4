/*
 * Declares the method through which Hilt injects dependencies into TryOnHistoryActivity.
 */
package com.torlenor.wardrobe.ui.tryon;

public interface TryOnHistoryActivity_GeneratedInjector {
  void injectTryOnHistoryActivity(TryOnHistoryActivity tryOnHistoryActivity);
}
