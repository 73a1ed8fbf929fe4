// Stand-in for MediaPipe tasks-vision (com.google.mediapipe), not served by any registry here: the result type the in-tree legacy options name.
package com.google.mediapipe.tasks.vision.imagesegmenter;

public class ImageSegmenterResult {
}
