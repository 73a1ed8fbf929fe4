package com.torlenor.cutout.core;

public final class R {
  private R() {}
}
