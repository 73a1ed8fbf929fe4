// Stand-in for MediaPipe tasks-vision (com.google.mediapipe), not served by any registry here: an image backed by a bitmap or by a byte buffer.
package com.google.mediapipe.framework.image;

import android.graphics.Bitmap;

import java.io.Closeable;
import java.nio.ByteBuffer;

public class MPImage implements Closeable {
    final Bitmap bitmap;
    final ByteBuffer buffer;
    private final int width;
    private final int height;

    MPImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.buffer = null;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }

    public MPImage(ByteBuffer buffer, int width, int height) {
        this.bitmap = null;
        this.buffer = buffer;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    // The bitmap stays owned by whoever built the image.
    @Override
    public void close() {
    }
}
