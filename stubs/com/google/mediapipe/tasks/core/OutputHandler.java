// Stand-in for MediaPipe tasks-vision (com.google.mediapipe), not served by any registry here: the result listener type the in-tree legacy options name.
package com.google.mediapipe.tasks.core;

public final class OutputHandler {
    private OutputHandler() {
    }

    public interface ResultListener<OutputT, InputT> {
        void run(OutputT result, InputT input);
    }
}
