/*
 * Declares the method through which Hilt injects dependencies into TryOnActivity.
 */
package com.torlenor.wardrobe.ui.tryon;

public interface TryOnActivity_GeneratedInjector {
  void injectTryOnActivity(TryOnActivity tryOnActivity);
}
