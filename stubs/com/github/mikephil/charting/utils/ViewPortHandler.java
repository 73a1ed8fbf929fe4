// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by any registry here: only the members this app calls.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    protected final RectF mContentRect = new RectF();
    protected float mChartWidth, mChartHeight;

    public void setChartDimens(float width, float height) {
        mChartWidth = width;
        mChartHeight = height;
    }

    public void restrainViewPort(float left, float top, float right, float bottom) {
        // Clamps an oversized offset to an empty rectangle, while MPAndroidChart subtracts it
        // without clamping.
        mContentRect.set(left, top, Math.max(left, mChartWidth - right), Math.max(top, mChartHeight - bottom));
    }

    public RectF getContentRect() { return mContentRect; }

    public float getChartWidth() { return mChartWidth; }

    public float getChartHeight() { return mChartHeight; }
}
