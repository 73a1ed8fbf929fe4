/*
 * Declares the single method a component calls to fill this activity's injected fields.
 */
package com.torlenor.wardrobe.ui.backup;

public interface WebDAVBackupActivity_GeneratedInjector {
  void injectWebDAVBackupActivity(WebDAVBackupActivity webDAVBackupActivity);
}
