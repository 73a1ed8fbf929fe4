// Stand-in for MediaPipe tasks-vision (com.google.mediapipe), not served by any registry here: the model options.
package com.google.mediapipe.tasks.core;

public final class BaseOptions {
    private final String modelAssetPath;

    private BaseOptions(String modelAssetPath) {
        this.modelAssetPath = modelAssetPath;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String modelAssetPath() {
        return modelAssetPath;
    }

    public static final class Builder {
        private String modelAssetPath;

        public Builder setModelAssetPath(String modelAssetPath) {
            this.modelAssetPath = modelAssetPath;
            return this;
        }

        /**
         * build accepts a missing path here; MediaPipe rejects options with no model source.
         */
        public BaseOptions build() {
            return new BaseOptions(modelAssetPath);
        }
    }
}
