// Stand-in for MediaPipe tasks-vision (com.google.mediapipe), not served by any registry here: the error listener type the in-tree legacy options name.
package com.google.mediapipe.tasks.core;

public interface ErrorListener {
    void onError(RuntimeException e);
}
