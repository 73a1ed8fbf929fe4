package com.torlenor.cutout.mediapipe;

public final class R {
  private R() {}
}
