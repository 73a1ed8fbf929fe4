// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by any registry here: only the members this app calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import com.github.mikephil.charting.formatter.ValueFormatter;
import java.text.NumberFormat;

public abstract class AxisBase extends ComponentBase {
    protected ValueFormatter mAxisValueFormatter;
    protected int mGridColor = Color.GRAY, mLabelCount = 6, mDecimals;
    protected float mGranularity = 1f, mAxisMinimum, mAxisMaximum;
    protected boolean mGranularityEnabled, mForceLabels, mDrawGridLines = true, mDrawAxisLine = true, mCustomAxisMin;
    public float[] mEntries = new float[0];

    /**
     * Gives null when no formatter was set, whereas MPAndroidChart's getter substitutes a default
     * axis formatter.
     */
    public ValueFormatter getValueFormatter() { return mAxisValueFormatter; }
    public void setValueFormatter(ValueFormatter f) { mAxisValueFormatter = f; }
    public float getGranularity() { return mGranularity; }
    public void setGranularity(float g) { mGranularity = g; mGranularityEnabled = true; }
    public int getLabelCount() { return mLabelCount; }
    public void setLabelCount(int count) { mLabelCount = Math.max(2, Math.min(25, count)); }
    public void setLabelCount(int count, boolean force) { setLabelCount(count); mForceLabels = force; }
    public int getGridColor() { return mGridColor; }
    public void setGridColor(int color) { mGridColor = color; }
    public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }
    public void setDrawGridLines(boolean b) { mDrawGridLines = b; }
    public boolean isDrawAxisLineEnabled() { return mDrawAxisLine; }
    public void setDrawAxisLine(boolean b) { mDrawAxisLine = b; }
    public float getAxisMinimum() { return mAxisMinimum; }
    public void setAxisMinimum(float min) { mAxisMinimum = min; mCustomAxisMin = true; }
    public float getAxisMaximum() { return mAxisMaximum; }

    /**
     * This stub fills mEntries and mDecimals inside calculate, while MPAndroidChart computes them
     * in its axis renderer.
     */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        mAxisMinimum = min;
        mAxisMaximum = dataMax > min ? dataMax : min + 1f;
        float range = mAxisMaximum - min;
        double interval;
        if (mForceLabels) {
            interval = range / (mLabelCount - 1);
            mEntries = new float[mLabelCount];
            for (int i = 0; i < mLabelCount; i++) mEntries[i] = (float) (min + i * interval);
        } else {
            double raw = range / mLabelCount, mag = Math.pow(10, Math.floor(Math.log10(raw)));
            long sig = Math.round(raw / mag);
            interval = sig > 5 ? 10 * mag : sig * mag;
            if (mGranularityEnabled) interval = Math.max(interval, mGranularity);
            double first = Math.ceil(min / interval) * interval;
            int n = (int) Math.floor((mAxisMaximum - first) / interval + 1e-4) + 1;
            mEntries = new float[Math.max(0, n)];
            for (int i = 0; i < mEntries.length; i++) mEntries[i] = (float) (first + i * interval);
        }
        mDecimals = interval < 1 ? (int) Math.ceil(-Math.log10(interval)) : 0;
    }

    public String getFormattedValue(float value) {
        if (mAxisValueFormatter != null) return mAxisValueFormatter.getFormattedValue(value);
        NumberFormat f = NumberFormat.getNumberInstance();
        f.setMinimumFractionDigits(mDecimals);
        f.setMaximumFractionDigits(mDecimals);
        return f.format(value);
    }
}
