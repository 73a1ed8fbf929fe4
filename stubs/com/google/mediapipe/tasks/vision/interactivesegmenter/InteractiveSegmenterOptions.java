// Stand-in for MediaPipe tasks-vision (com.google.mediapipe), not served by any registry here: the segmenter options.
package com.google.mediapipe.tasks.vision.interactivesegmenter;

import com.google.mediapipe.tasks.core.BaseOptions;

public final class InteractiveSegmenterOptions {
    private final BaseOptions baseOptions;

    private InteractiveSegmenterOptions(BaseOptions baseOptions) {
        this.baseOptions = baseOptions;
    }

    public static Builder builder() {
        return new Builder();
    }

    public BaseOptions baseOptions() {
        return baseOptions;
    }

    public static final class Builder {
        private BaseOptions baseOptions;

        public Builder setBaseOptions(BaseOptions baseOptions) {
            this.baseOptions = baseOptions;
            return this;
        }

        /**
         * Unset base options pass here, though MediaPipe's builder throws for them.
         */
        public InteractiveSegmenterOptions build() {
            return new InteractiveSegmenterOptions(baseOptions);
        }
    }
}
