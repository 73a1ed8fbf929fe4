// Stand-in for uCrop (com.yalantis.ucrop), not served by any registry here: only the members this app calls.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class OverlayView extends View {
    public interface OverlayViewChangeListener { void onCropRectUpdated(RectF cropRect); }

    private final RectF rect = new RectF();
    private final Paint dim = new Paint(), line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp = getResources().getDisplayMetrics().density;
    private OverlayViewChangeListener listener;
    private float aspect;
    private int corner = -1;

    public OverlayView(Context context) {
        super(context);
        dim.setColor(0x8C000000);
        line.setColor(0xFFFFFFFF);
        line.setStyle(Paint.Style.STROKE);
    }

    public void setOverlayViewChangeListener(OverlayViewChangeListener l) { listener = l; }

    public RectF getCropViewRect() { return rect; }

    void setTargetAspectRatio(float ratio) {
        aspect = ratio;
        if (getWidth() > 0) layoutRect();
    }

    private void layoutRect() {
        float pad = 16 * dp, w = getWidth() - 2 * pad, h = getHeight() - 2 * pad;
        if (w <= 0 || h <= 0) return;
        if (aspect > 0) {
            if (w / h > aspect) w = h * aspect;
            else h = w / aspect;
        }
        rect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        changed();
    }

    private void changed() {
        invalidate();
        if (listener != null) listener.onCropRectUpdated(rect);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) { layoutRect(); }

    @Override
    protected void onDraw(Canvas c) {
        c.drawRect(0, 0, getWidth(), rect.top, dim);
        c.drawRect(0, rect.bottom, getWidth(), getHeight(), dim);
        c.drawRect(0, rect.top, rect.left, rect.bottom, dim);
        c.drawRect(rect.right, rect.top, getWidth(), rect.bottom, dim);
        line.setStrokeWidth(dp);
        for (int i = 1; i < 3; i++) {
            float x = rect.left + rect.width() * i / 3, y = rect.top + rect.height() * i / 3;
            c.drawLine(x, rect.top, x, rect.bottom, line);
            c.drawLine(rect.left, y, rect.right, y, line);
        }
        line.setStrokeWidth(2 * dp);
        c.drawRect(rect, line);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = Math.max(0, Math.min(e.getX(), getWidth())), y = Math.max(0, Math.min(e.getY(), getHeight())), min = 48 * dp;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                corner = -1;
                for (int i = 0; i < 4; i++) {
                    float cx = i == 0 || i == 3 ? rect.left : rect.right, cy = i < 2 ? rect.top : rect.bottom;
                    if (Math.hypot(cx - x, cy - y) < 32 * dp) corner = i;
                }
                return corner >= 0;
            case MotionEvent.ACTION_MOVE:
                if (corner < 0 || e.getPointerCount() > 1) break;
                float l = rect.left, t = rect.top, r = rect.right, b = rect.bottom;
                if (corner == 0 || corner == 3) l = Math.min(x, r - min);
                else r = Math.max(x, l + min);
                if (corner < 2) t = Math.min(y, b - min);
                else b = Math.max(y, t + min);
                rect.set(l, t, r, b);
                changed();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (corner >= 0) changed();
                corner = -1;
                return true;
        }
        return corner >= 0;
    }
}
