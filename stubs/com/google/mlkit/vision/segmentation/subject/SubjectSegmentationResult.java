// Stand-in for ML Kit subject segmentation (com.google.mlkit.vision.segmentation.subject), not served by any registry here: the result.
package com.google.mlkit.vision.segmentation.subject;

import java.nio.FloatBuffer;

public class SubjectSegmentationResult {
    private final FloatBuffer foregroundConfidenceMask;

    SubjectSegmentationResult(FloatBuffer foregroundConfidenceMask) {
        this.foregroundConfidenceMask = foregroundConfidenceMask;
    }

    // One value per pixel, row by row; null unless the options asked for it.
    public FloatBuffer getForegroundConfidenceMask() {
        return foregroundConfidenceMask;
    }
}
