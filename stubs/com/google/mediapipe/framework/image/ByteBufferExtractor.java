// Stand-in for MediaPipe tasks-vision (com.google.mediapipe), not served by any registry here: the image bytes: a buffer image as stored, a bitmap image as RGBA bytes.
package com.google.mediapipe.framework.image;

import java.nio.ByteBuffer;

public final class ByteBufferExtractor {
    private ByteBufferExtractor() {
    }

    public static ByteBuffer extract(MPImage image) {
        if (image.buffer != null) return image.buffer.duplicate();
        int w = image.getWidth(), h = image.getHeight();
        int[] px = new int[w * h];
        image.bitmap.getPixels(px, 0, w, 0, 0, w, h);
        ByteBuffer out = ByteBuffer.allocateDirect(px.length * 4);
        for (int c : px) {
            out.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c).put((byte) (c >>> 24));
        }
        out.rewind();
        return out;
    }
}
