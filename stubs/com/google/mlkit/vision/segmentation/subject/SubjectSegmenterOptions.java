// Stand-in for ML Kit subject segmentation (com.google.mlkit.vision.segmentation.subject), not served by any registry here: the options.
package com.google.mlkit.vision.segmentation.subject;

public class SubjectSegmenterOptions {
    final boolean foregroundConfidenceMask;

    private SubjectSegmenterOptions(boolean foregroundConfidenceMask) {
        this.foregroundConfidenceMask = foregroundConfidenceMask;
    }

    public static class Builder {
        private boolean foregroundConfidenceMask;

        public Builder enableForegroundConfidenceMask() {
            foregroundConfidenceMask = true;
            return this;
        }

        public SubjectSegmenterOptions build() {
            return new SubjectSegmenterOptions(foregroundConfidenceMask);
        }
    }
}
