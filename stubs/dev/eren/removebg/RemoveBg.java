// Stand-in for RemoveBg (dev.eren.removebg), not served by any registry here: no U2Net model can run, so the background is what floods in from the image border through similar colours.
package dev.eren.removebg;

import android.content.Context;
import android.graphics.Bitmap;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public class RemoveBg {
    private static final int THRESHOLD = 48;

    public RemoveBg(Context context) {
    }

    // Emits one copy of the image whose background pixels are made transparent.
    public Flow<Bitmap> clearBackground(Bitmap image) {
        return new Flow<Bitmap>() {
            @Override
            public Object collect(FlowCollector<? super Bitmap> collector, Continuation<? super Unit> continuation) {
                return collector.emit(cutout(image), continuation);
            }
        };
    }

    private static Bitmap cutout(Bitmap image) {
        int w = image.getWidth(), h = image.getHeight(), n = w * h;
        int[] px = new int[n];
        image.getPixels(px, 0, w, 0, 0, w, h);
        // Each border pixel seeds a flood that takes in 4-neighbours close to that seed's colour.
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
        for (int i = 0; i < n; i++) {
            if (bg[i]) px[i] &= 0x00FFFFFF;
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    private static boolean near(int c, int ref) {
        if (c >>> 24 < 16) return true;
        int dr = (c >> 16 & 255) - (ref >> 16 & 255), dg = (c >> 8 & 255) - (ref >> 8 & 255), db = (c & 255) - (ref & 255);
        return dr * dr + dg * dg + db * db < THRESHOLD * THRESHOLD;
    }
}
