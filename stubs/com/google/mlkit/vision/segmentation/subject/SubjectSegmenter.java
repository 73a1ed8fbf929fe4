// Stand-in for ML Kit subject segmentation (com.google.mlkit.vision.segmentation.subject), not served by any registry here: no model can run, so the subject is what the flood from the image border through similar colours does not reach.
package com.google.mlkit.vision.segmentation.subject;

import android.graphics.Bitmap;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.OptionalModuleApi;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.nio.FloatBuffer;

public class SubjectSegmenter implements OptionalModuleApi, Closeable {
    private static final int THRESHOLD = 48;
    private final SubjectSegmenterOptions options;

    SubjectSegmenter(SubjectSegmenterOptions options) {
        this.options = options;
    }

    @Override
    public Feature[] getOptionalFeatures() {
        // ML Kit lists the optional module's features here for install checks, but this stub has
        // no module and returns none.
        return new Feature[0];
    }

    public Task<Void> getInitTask() {
        return Tasks.forResult(null);
    }

    // Runs on the calling thread; only bitmap input images carry pixels here.
    public Task<SubjectSegmentationResult> process(InputImage image) {
        Bitmap bitmap = image.getBitmapInternal();
        if (bitmap == null) {
            return Tasks.forException(new IllegalArgumentException("Only bitmap input images are supported"));
        }
        if (!options.foregroundConfidenceMask) {
            return Tasks.forResult(new SubjectSegmentationResult(null));
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight(), n = w * h;
        int[] px = new int[n];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        int[] ref = new int[n];
        boolean[] bg = new boolean[n];
        int[] queue = new int[n];
        int tail = 0;
        for (int i = 0; i < 2 * (w + h); i++) {
            int p = i < 2 * w ? (i % 2 == 0 ? i / 2 : n - w + i / 2) : (i % 2 == 0 ? (i / 2 - w) * w : (i / 2 - w) * w + w - 1);
            if (!bg[p]) {
                bg[p] = true;
                ref[p] = px[p];
                queue[tail++] = p;
            }
        }
        for (int head = 0; head < tail; head++) {
            int p = queue[head], x = p % w;
            int[] next = {p - w, p + w, x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1};
            for (int q : next) {
                if (q >= 0 && q < n && !bg[q] && near(px[q], ref[p])) {
                    bg[q] = true;
                    ref[q] = ref[p];
                    queue[tail++] = q;
                }
            }
        }
        // Mask values are only 0 for background and 1 for subject, where ML Kit gives graded
        // confidences between 0 and 1.
        FloatBuffer mask = FloatBuffer.allocate(n);
        for (int i = 0; i < n; i++) mask.put(bg[i] ? 0f : 1f);
        mask.rewind();
        return Tasks.forResult(new SubjectSegmentationResult(mask));
    }

    private static boolean near(int c, int ref) {
        if (c >>> 24 < 16) return true;
        int dr = (c >> 16 & 255) - (ref >> 16 & 255), dg = (c >> 8 & 255) - (ref >> 8 & 255), db = (c & 255) - (ref & 255);
        return dr * dr + dg * dg + db * db < THRESHOLD * THRESHOLD;
    }

    @Override
    public void close() {
    }
}
