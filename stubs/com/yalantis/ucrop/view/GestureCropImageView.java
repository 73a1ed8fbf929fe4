// Stand-in for uCrop (com.yalantis.ucrop), not served by any registry here: only the members this app calls.
package com.yalantis.ucrop.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class GestureCropImageView extends ImageView {
    OverlayView overlay;
    private final Matrix m = new Matrix();
    private final RectF crop = new RectF();
    private final float[] v = new float[9];
    private final ScaleGestureDetector scaler;
    private Bitmap bitmap;
    private ValueAnimator anim;
    private float aspect, lastX, lastY;
    private boolean placed;

    public GestureCropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                postScale(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap b) {
        bitmap = b;
        if (b != null) b.setDensity(Bitmap.DENSITY_NONE);
        super.setImageBitmap(b);
        placed = false;
        setTargetAspectRatio(aspect);
    }

    public Bitmap getViewBitmap() { return bitmap; }

    public void setTargetAspectRatio(float ratio) {
        aspect = ratio;
        float r = ratio == 0 && bitmap != null ? bitmap.getWidth() / (float) bitmap.getHeight() : ratio;
        if (overlay != null) overlay.setTargetAspectRatio(r);
    }

    public void setCropRect(RectF rect) {
        crop.set(rect);
        crop.offset(-getPaddingLeft(), -getPaddingTop());
        if (placed || bitmap == null || crop.isEmpty()) {
            setImageToWrapCropBounds();
            return;
        }
        placed = true;
        float s = Math.max(crop.width() / bitmap.getWidth(), crop.height() / bitmap.getHeight());
        m.setScale(s, s);
        m.postTranslate(crop.centerX() - bitmap.getWidth() * s / 2, crop.centerY() - bitmap.getHeight() * s / 2);
        apply();
    }

    private void apply() { setImageMatrix(m); }

    public float getCurrentScale() {
        m.getValues(v);
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }

    public float getCurrentAngle() {
        m.getValues(v);
        return -(float) Math.toDegrees(Math.atan2(v[Matrix.MSKEW_X], v[Matrix.MSCALE_X]));
    }

    public void postRotate(float deg) {
        m.postRotate(deg, crop.isEmpty() ? getWidth() / 2f : crop.centerX(), crop.isEmpty() ? getHeight() / 2f : crop.centerY());
        apply();
    }

    public void postScale(float delta, float px, float py) {
        m.postScale(delta, delta, px - getPaddingLeft(), py - getPaddingTop());
        apply();
    }

    public void cancelAllAnimations() {
        if (anim != null) anim.cancel();
        anim = null;
    }

    public void setImageToWrapCropBounds() { setImageToWrapCropBounds(true); }

    public void setImageToWrapCropBounds(boolean animate) {
        if (bitmap == null || crop.isEmpty()) return;
        cancelAllAnimations();
        Matrix t = new Matrix(m), inv = new Matrix();
        float bw = bitmap.getWidth(), bh = bitmap.getHeight();
        for (int pass = 0; pass < 2; pass++) {
            t.invert(inv);
            float[] p = {crop.left, crop.top, crop.right, crop.top, crop.right, crop.bottom, crop.left, crop.bottom};
            inv.mapPoints(p);
            float x0 = Math.min(Math.min(p[0], p[2]), Math.min(p[4], p[6])), x1 = Math.max(Math.max(p[0], p[2]), Math.max(p[4], p[6]));
            float y0 = Math.min(Math.min(p[1], p[3]), Math.min(p[5], p[7])), y1 = Math.max(Math.max(p[1], p[3]), Math.max(p[5], p[7]));
            float k = Math.max((x1 - x0) / bw, (y1 - y0) / bh);
            if (pass == 0 && k > 1) {
                t.postScale(k, k, crop.centerX(), crop.centerY());
                continue;
            }
            float[] d = {-shift(bw, x0, x1), -shift(bh, y0, y1)};
            t.mapVectors(d);
            t.postTranslate(d[0], d[1]);
            break;
        }
        if (!animate) {
            m.set(t);
            apply();
            return;
        }
        float[] a = new float[9], b = new float[9];
        m.getValues(a);
        t.getValues(b);
        anim = ValueAnimator.ofFloat(0f, 1f).setDuration(300);
        anim.addUpdateListener(x -> {
            float f = (float) x.getAnimatedValue();
            float[] c = new float[9];
            for (int i = 0; i < 9; i++) c[i] = a[i] + (b[i] - a[i]) * f;
            m.setValues(c);
            apply();
        });
        anim.start();
    }

    private static float shift(float size, float min, float max) {
        if (max - min > size) return size / 2 - (min + max) / 2;
        return min < 0 ? -min : max > size ? size - max : 0;
    }

    public Bitmap cropBitmap(int maxWidth, int maxHeight, int[] offset) {
        if (bitmap == null || crop.isEmpty()) return null;
        float s = getCurrentScale(), k = 1;
        int w = Math.max(1, Math.round(crop.width() / s)), h = Math.max(1, Math.round(crop.height() / s));
        if (maxWidth > 0 && w > maxWidth) k = maxWidth / (float) w;
        if (maxHeight > 0 && h * k > maxHeight) k = maxHeight / (float) h;
        w = Math.max(1, Math.round(w * k));
        h = Math.max(1, Math.round(h * k));
        Matrix t = new Matrix(m), inv = new Matrix();
        t.postTranslate(-crop.left, -crop.top);
        t.postScale(w / crop.width(), h / crop.height());
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(bitmap, t, new Paint(Paint.FILTER_BITMAP_FLAG));
        m.invert(inv);
        float[] p = {crop.left, crop.top};
        inv.mapPoints(p);
        offset[0] = Math.round(p[0]);
        offset[1] = Math.round(p[1]);
        return out;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (bitmap == null) return false;
        scaler.onTouchEvent(e);
        int action = e.getActionMasked(), skip = action == MotionEvent.ACTION_POINTER_UP ? e.getActionIndex() : -1, n = 0;
        float x = 0, y = 0;
        for (int i = 0; i < e.getPointerCount(); i++) {
            if (i == skip) continue;
            x += e.getX(i);
            y += e.getY(i);
            n++;
        }
        x /= Math.max(1, n);
        y /= Math.max(1, n);
        if (action == MotionEvent.ACTION_DOWN) cancelAllAnimations();
        else if (action == MotionEvent.ACTION_MOVE) {
            m.postTranslate(x - lastX, y - lastY);
            apply();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) setImageToWrapCropBounds();
        lastX = x;
        lastY = y;
        return true;
    }
}
