/*
 * Declares the one method that supplies a ChangePasswordActivity with its injected dependencies.
 */
package com.torlenor.wardrobe.ui.auth;

public interface ChangePasswordActivity_GeneratedInjector {
  void injectChangePasswordActivity(ChangePasswordActivity changePasswordActivity);
}
