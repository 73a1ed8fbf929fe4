/*
 * Creates BatchSmartInputMapper objects, which take no dependencies. get() and newInstance() each
 * return a new mapper, while create() returns one shared factory.
 */
package com.torlenor.wardrobe.ui.batchedit.smartinput;

import dagger.internal.Factory;

public final class BatchSmartInputMapper_Factory implements Factory<BatchSmartInputMapper> {
  @Override
  public BatchSmartInputMapper get() {
    return newInstance();
  }

  public static BatchSmartInputMapper_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static BatchSmartInputMapper newInstance() {
    return new BatchSmartInputMapper();
  }

  /**
   * INSTANCE is built on first access, by Java's class-initialization rules.
   */
  private static final class InstanceHolder {
    private static final BatchSmartInputMapper_Factory INSTANCE = new BatchSmartInputMapper_Factory();
  }
}
