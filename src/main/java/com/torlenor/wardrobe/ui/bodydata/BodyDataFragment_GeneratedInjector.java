/*
 * Declares the method a Hilt component calls to inject BodyDataFragment's fields.
 */
package com.torlenor.wardrobe.ui.bodydata;

public interface BodyDataFragment_GeneratedInjector {
  void injectBodyDataFragment(BodyDataFragment bodyDataFragment);
}
