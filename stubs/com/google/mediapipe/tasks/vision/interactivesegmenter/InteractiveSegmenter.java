// Stand-in for MediaPipe tasks-vision (com.google.mediapipe), not served by any registry here: no model can run, so the mask comes from the strokes: a completed lasso fills its polygon, a brush marks its path and grows it through similar colours.
package com.google.mediapipe.tasks.vision.interactivesegmenter;

import android.content.Context;

import com.google.mediapipe.framework.image.ByteBufferExtractor;
import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.components.containers.NormalizedKeypoint;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

public class InteractiveSegmenter implements Closeable {
    private static final int MAX_SIDE = 512;
    private static final int THRESHOLD = 40;
    private int[] pixels;
    private int width;
    private int height;

    private InteractiveSegmenter() {
    }

    /**
     * Only a non-null model path is checked and no model is loaded, whereas MediaPipe loads the
     * model asset and fails if it cannot be read.
     */
    public static InteractiveSegmenter createFromOptions(Context context, InteractiveSegmenterOptions options) {
        if (options.baseOptions() == null || options.baseOptions().modelAssetPath() == null) {
            throw new IllegalArgumentException("A model asset path is required");
        }
        return new InteractiveSegmenter();
    }

    // Keeps an RGB copy at most MAX_SIDE pixels on its longer side, the resolution of the returned masks.
    public void setImage(MPImage image) {
        ByteBuffer rgba = ByteBufferExtractor.extract(image);
        int iw = image.getWidth(), ih = image.getHeight();
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(iw, ih));
        int w = Math.max(1, Math.round(iw * scale)), h = Math.max(1, Math.round(ih * scale));
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int o = ((int) ((long) y * ih / h) * iw + (int) ((long) x * iw / w)) * 4;
                px[y * w + x] = (rgba.get(o) & 255) << 16 | (rgba.get(o + 1) & 255) << 8 | rgba.get(o + 2) & 255;
            }
        }
        pixels = px;
        width = w;
        height = h;
    }

    // Strokes apply in order: positive and lasso strokes set their region to 1, negative ones to 0.
    // The result holds one native-order float per pixel.
    public MPImage segment(List<Stroke> strokes) {
        if (pixels == null) throw new IllegalStateException("setImage must be called before segment");
        int w = width, h = height, n = w * h;
        float radius = Math.max(2f, Math.min(w, h) * 0.03f);
        float[] mask = new float[n];
        for (Stroke stroke : strokes) {
            List<NormalizedKeypoint> points = stroke.points();
            if (points.isEmpty()) continue;
            float[] xs = new float[points.size()], ys = new float[points.size()];
            for (int i = 0; i < xs.length; i++) {
                xs[i] = points.get(i).x() * w;
                ys[i] = points.get(i).y() * h;
            }
            boolean[] region = new boolean[n];
            if (stroke.brushMode() == Stroke.BrushMode.LASSO && stroke.completed() && xs.length >= 3) {
                fillPolygon(region, xs, ys);
            } else {
                brush(region, xs, ys, radius);
                if (stroke.brushMode() != Stroke.BrushMode.LASSO) grow(region);
            }
            // Each mask pixel ends up exactly 0 or 1, so the mask holds none of the graded
            // confidence values a real model would give.
            float value = stroke.brushMode() == Stroke.BrushMode.NEGATIVE ? 0f : 1f;
            for (int i = 0; i < n; i++) {
                if (region[i]) mask[i] = value;
            }
        }
        ByteBuffer out = ByteBuffer.allocateDirect(n * 4).order(ByteOrder.nativeOrder());
        for (int i = 0; i < n; i++) out.putFloat(i * 4, mask[i]);
        return new MPImage(out, w, h);
    }

    private void fillPolygon(boolean[] region, float[] xs, float[] ys) {
        float[] cuts = new float[xs.length];
        for (int y = 0; y < height; y++) {
            float cy = y + 0.5f;
            int count = 0;
            for (int i = 0, j = xs.length - 1; i < xs.length; j = i++) {
                if ((ys[i] > cy) != (ys[j] > cy)) cuts[count++] = xs[i] + (cy - ys[i]) * (xs[j] - xs[i]) / (ys[j] - ys[i]);
            }
            Arrays.sort(cuts, 0, count);
            for (int k = 0; k + 1 < count; k += 2) {
                int from = Math.max(0, (int) Math.ceil(cuts[k] - 0.5f)), to = Math.min(width - 1, (int) Math.floor(cuts[k + 1] - 0.5f));
                for (int x = from; x <= to; x++) region[y * width + x] = true;
            }
        }
    }

    private void brush(boolean[] region, float[] xs, float[] ys, float radius) {
        for (int i = 0; i < xs.length; i++) {
            int j = Math.max(0, i - 1);
            float ax = xs[j], ay = ys[j], dx = xs[i] - ax, dy = ys[i] - ay, len = dx * dx + dy * dy;
            int x0 = Math.max(0, (int) (Math.min(ax, xs[i]) - radius)), x1 = Math.min(width - 1, (int) (Math.max(ax, xs[i]) + radius));
            int y0 = Math.max(0, (int) (Math.min(ay, ys[i]) - radius)), y1 = Math.min(height - 1, (int) (Math.max(ay, ys[i]) + radius));
            for (int y = y0; y <= y1; y++) {
                for (int x = x0; x <= x1; x++) {
                    float px = x + 0.5f - ax, py = y + 0.5f - ay;
                    float t = len == 0 ? 0 : Math.max(0, Math.min(1, (px * dx + py * dy) / len));
                    float ex = px - t * dx, ey = py - t * dy;
                    if (ex * ex + ey * ey <= radius * radius) region[y * width + x] = true;
                }
            }
        }
    }

    // Adds the 4-connected pixels whose colour is close to the mean colour under the brush.
    private void grow(boolean[] region) {
        int n = region.length, tail = 0;
        int[] queue = new int[n];
        long r = 0, g = 0, b = 0;
        for (int i = 0; i < n; i++) {
            if (!region[i]) continue;
            queue[tail++] = i;
            r += pixels[i] >> 16 & 255;
            g += pixels[i] >> 8 & 255;
            b += pixels[i] & 255;
        }
        if (tail == 0) return;
        int mr = (int) (r / tail), mg = (int) (g / tail), mb = (int) (b / tail);
        for (int head = 0; head < tail; head++) {
            int p = queue[head], x = p % width;
            int[] next = {p - width, p + width, x > 0 ? p - 1 : -1, x < width - 1 ? p + 1 : -1};
            for (int q : next) {
                if (q < 0 || q >= n || region[q]) continue;
                int c = pixels[q], dr = (c >> 16 & 255) - mr, dg = (c >> 8 & 255) - mg, db = (c & 255) - mb;
                if (dr * dr + dg * dg + db * db < THRESHOLD * THRESHOLD) {
                    region[q] = true;
                    queue[tail++] = q;
                }
            }
        }
    }

    @Override
    public void close() {
        pixels = null;
    }
}
