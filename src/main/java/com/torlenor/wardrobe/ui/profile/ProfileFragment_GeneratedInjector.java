/*
 * Declares the method through which a Hilt component injects a ProfileFragment.
 */
package com.torlenor.wardrobe.ui.profile;

public interface ProfileFragment_GeneratedInjector {
  void injectProfileFragment(ProfileFragment profileFragment);
}
