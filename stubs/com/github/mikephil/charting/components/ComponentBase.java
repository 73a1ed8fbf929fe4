// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by any registry here: only the members this app calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {
    protected boolean mEnabled = true;
    /**
     * Offsets and text size stay in dp here, while MPAndroidChart converts them to pixels.
     */
    protected float mXOffset = 5f, mYOffset = 5f, mTextSize = 10f;
    protected int mTextColor = Color.BLACK;

    public boolean isEnabled() { return mEnabled; }
    public void setEnabled(boolean enabled) { mEnabled = enabled; }
    public float getXOffset() { return mXOffset; }
    public void setXOffset(float dp) { mXOffset = dp; }
    public float getYOffset() { return mYOffset; }
    public float getTextSize() { return mTextSize; }
    public void setTextSize(float dp) { mTextSize = Math.max(6f, Math.min(24f, dp)); }
    public int getTextColor() { return mTextColor; }
    public void setTextColor(int color) { mTextColor = color; }
}
