// Stand-in for ML Kit subject segmentation (com.google.mlkit.vision.segmentation.subject), not served by any registry here: the client factory.
package com.google.mlkit.vision.segmentation.subject;

public final class SubjectSegmentation {
    private SubjectSegmentation() {
    }

    public static SubjectSegmenter getClient(SubjectSegmenterOptions options) {
        return new SubjectSegmenter(options);
    }
}
