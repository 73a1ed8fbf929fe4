// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by any registry here: only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.renderer.PieChartRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

public class PieChart extends Chart<PieData> {
    private float[] drawAngles = new float[0], absoluteAngles = new float[0];
    private boolean drawHole = true, usePercentValues, drawEntryLabels = true, rotationEnabled = true;
    private float radius, holeRadius = 50f, transparentCircleRadius = 55f, rotationAngle = 270f;
    private int holeColor = Color.WHITE, transparentCircleColor = Color.WHITE, transparentCircleAlpha = 100;

    public PieChart(Context context) { this(context, null); }

    public PieChart(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRenderer = new PieChartRenderer(this, mAnimator, mViewPortHandler);
    }

    @Override
    protected void calcMinMax() {
        PieDataSet ds = mData.getDataSet();
        float sum = mData.getYValueSum();
        int n = ds.getEntryCount();
        drawAngles = new float[n];
        absoluteAngles = new float[n];
        for (int i = 0; i < n; i++) {
            drawAngles[i] = sum == 0 ? 0 : Math.abs(ds.getEntryForIndex(i).getY()) / sum * 360f;
            absoluteAngles[i] = (i == 0 ? 0 : absoluteAngles[i - 1]) + drawAngles[i];
        }
    }

    public float[] getDrawAngles() { return drawAngles; }
    public float[] getAbsoluteAngles() { return absoluteAngles; }

    public MPPointF getCenterCircleBox() {
        RectF r = mViewPortHandler.getContentRect();
        return new MPPointF(r.centerX(), r.centerY());
    }

    @Override
    protected void calculateOffsets() {
        super.calculateOffsets();
        RectF r = mViewPortHandler.getContentRect();
        float shift = mData == null ? 0 : Utils.convertDpToPixel(mData.getDataSet().getSelectionShift());
        radius = Math.max(0f, Math.min(r.width(), r.height()) / 2f - shift);
        if (mRenderer instanceof PieChartRenderer) radius = ((PieChartRenderer) mRenderer).getRadiusFittingValues(radius, r);
    }

    public float getRadius() { return radius; }

    public float getAngleForPoint(float x, float y) {
        MPPointF c = getCenterCircleBox();
        return (float) ((Math.toDegrees(Math.atan2(y - c.y, x - c.x)) + 360) % 360);
    }

    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null) return null;
        MPPointF c = getCenterCircleBox();
        float d = (float) Math.hypot(x - c.x, y - c.y), r = getRadius();
        if (d > r || drawHole && d < r * holeRadius / 100f) return null;
        float a = ((getAngleForPoint(x, y) - rotationAngle) % 360 + 360) % 360;
        for (int i = 0; i < absoluteAngles.length; i++)
            if (absoluteAngles[i] > a) return new Highlight(i, mData.getDataSet().getEntryForIndex(i).getY(), 0);
        return null;
    }

    public void setUsePercentValues(boolean enabled) { usePercentValues = enabled; }
    public boolean isUsePercentValuesEnabled() { return usePercentValues; }
    public void setRotationEnabled(boolean enabled) { rotationEnabled = enabled; }
    public boolean isRotationEnabled() { return rotationEnabled; }
    public void setDrawEntryLabels(boolean enabled) { drawEntryLabels = enabled; }
    public boolean isDrawEntryLabelsEnabled() { return drawEntryLabels; }
    public void setHoleColor(int color) { holeColor = color; }
    public int getHoleColor() { return holeColor; }
    public void setHoleRadius(float percent) { holeRadius = percent; }
    public float getHoleRadius() { return holeRadius; }
    public void setDrawHoleEnabled(boolean enabled) { drawHole = enabled; }
    public boolean isDrawHoleEnabled() { return drawHole; }
    public void setTransparentCircleRadius(float percent) { transparentCircleRadius = percent; }
    public float getTransparentCircleRadius() { return transparentCircleRadius; }
    public void setTransparentCircleColor(int color) { transparentCircleColor = color; }
    public void setTransparentCircleAlpha(int alpha) { transparentCircleAlpha = alpha; }
    public int getTransparentCircleColor() { return (transparentCircleColor & 0xFFFFFF) | (transparentCircleAlpha << 24); }
    public float getRotationAngle() { return rotationAngle; }
    public void setRotationAngle(float angle) { rotationAngle = (angle % 360 + 360) % 360; }
}
