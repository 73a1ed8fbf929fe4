// Stand-in for MediaPipe tasks-vision (com.google.mediapipe), not served by any registry here: a point in normalized [0, 1] image coordinates.
package com.google.mediapipe.tasks.components.containers;

public final class NormalizedKeypoint {
    private final float x;
    private final float y;

    private NormalizedKeypoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static NormalizedKeypoint create(float x, float y) {
        return new NormalizedKeypoint(x, y);
    }

    public float x() {
        return x;
    }

    public float y() {
        return y;
    }
}
