/*
 * Creates WebDAVClient instances, which need no dependencies; get() and newInstance both run the
 * no-argument constructor.
 */
package com.torlenor.wardrobe.data.webdav;

import dagger.internal.Factory;

public final class WebDAVClient_Factory implements Factory<WebDAVClient> {
  @Override
  public WebDAVClient get() {
    return newInstance();
  }

  public static WebDAVClient_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static WebDAVClient newInstance() {
    return new WebDAVClient();
  }

  /**
   * The JVM initializes this holder class once, so create() always returns the same factory, built
   * on first use.
   */
  private static final class InstanceHolder {
    private static final WebDAVClient_Factory INSTANCE = new WebDAVClient_Factory();
  }
}
