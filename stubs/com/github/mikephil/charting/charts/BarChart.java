// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by any registry here: only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.Utils;

public class BarChart extends Chart<BarData> {
    protected boolean horizontal;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG), linePaint = new Paint();
    private boolean drawGridBackground = true, drawBarShadow, pinchZoom, doubleTapToZoom = true, scaleEnabled = true;

    public BarChart(Context context) { this(context, null); }

    public BarChart(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRenderer = new BarChartRenderer(this, mAnimator, mViewPortHandler);
        mMinOffset = 10f;
    }

    public boolean isHorizontal() { return horizontal; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }
    public void setDrawBarShadow(boolean enabled) { drawBarShadow = enabled; }
    public boolean isDrawBarShadowEnabled() { return drawBarShadow; }
    /**
     * pinchZoom and scaleEnabled are private, have no getter, and nothing in this stub reads them,
     * so setPinchZoom and setScaleEnabled change nothing here. In MPAndroidChart, these setters
     * turn pinch zoom and axis scaling on or off.
     */
    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }
    public void setDoubleTapToZoomEnabled(boolean enabled) { doubleTapToZoom = enabled; }
    public boolean isDoubleTapToZoomEnabled() { return doubleTapToZoom; }
    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }

    @Override
    protected void calcMinMax() {
        float half = mData.getBarWidth() / 2f, min = Math.min(0f, mData.getYMin()), max = Math.max(0f, mData.getYMax());
        xAxis.calculate(mData.getXMin() - half, mData.getXMax() + half);
        axisLeft.calculate(min, max);
        axisRight.calculate(min, max);
    }

    private float pos(AxisBase a, float v, boolean valueAxis) {
        RectF r = mViewPortHandler.getContentRect();
        float f = (v - a.getAxisMinimum()) / (a.getAxisMaximum() - a.getAxisMinimum());
        return valueAxis != horizontal ? r.bottom - f * r.height() : r.left + f * r.width();
    }

    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i < pts.length; i += 2) {
            float x = pos(xAxis, pts[i], false), y = pos(axisLeft, pts[i + 1], true);
            pts[i] = horizontal ? y : x;
            pts[i + 1] = horizontal ? x : y;
        }
    }

    private float labelSize(AxisBase a, boolean width) {
        axisPaint.setTextSize(Utils.convertDpToPixel(a.getTextSize()));
        Paint.FontMetrics fm = axisPaint.getFontMetrics();
        if (!width) return fm.descent - fm.ascent + Utils.convertDpToPixel(a.getYOffset());
        float w = 0;
        for (float v : a.mEntries) w = Math.max(w, axisPaint.measureText(a.getFormattedValue(v)));
        return w + Utils.convertDpToPixel(a.getXOffset());
    }

    private boolean xFirstSide() { return horizontal ? xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM : xAxis.getPosition() == XAxis.XAxisPosition.TOP; }

    @Override
    protected void addAxisOffsets(float[] off) {
        int first = horizontal ? 1 : 0, last = horizontal ? 3 : 2;
        if (axisLeft.isEnabled()) off[first] += labelSize(axisLeft, !horizontal);
        if (axisRight.isEnabled()) off[last] += labelSize(axisRight, !horizontal);
        if (xAxis.isEnabled()) off[horizontal ? (xFirstSide() ? 0 : 2) : (xFirstSide() ? 1 : 3)] += labelSize(xAxis, horizontal);
    }

    @Override
    protected void drawAxes(Canvas c) {
        if (drawGridBackground) {
            linePaint.setColor(0xFFF0F0F0);
            c.drawRect(mViewPortHandler.getContentRect(), linePaint);
        }
        drawAxis(c, axisLeft, true, true);
        drawAxis(c, axisRight, true, false);
        drawAxis(c, xAxis, false, xFirstSide());
    }

    private void drawAxis(Canvas c, AxisBase a, boolean valueAxis, boolean firstSide) {
        if (!a.isEnabled()) return;
        RectF r = mViewPortHandler.getContentRect();
        boolean vertical = valueAxis != horizontal;
        axisPaint.setTextSize(Utils.convertDpToPixel(a.getTextSize()));
        axisPaint.setColor(a.getTextColor());
        axisPaint.setTextAlign(!vertical ? Paint.Align.CENTER : firstSide ? Paint.Align.RIGHT : Paint.Align.LEFT);
        Paint.FontMetrics fm = axisPaint.getFontMetrics();
        float xo = Utils.convertDpToPixel(a.getXOffset()), yo = Utils.convertDpToPixel(a.getYOffset());
        linePaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        for (float v : a.mEntries) {
            float p = pos(a, v, valueAxis);
            linePaint.setColor(a.getGridColor());
            if (a.isDrawGridLinesEnabled()) {
                if (vertical) c.drawLine(r.left, p, r.right, p, linePaint);
                else c.drawLine(p, r.top, p, r.bottom, linePaint);
            }
            String s = a.getFormattedValue(v);
            if (vertical) c.drawText(s, firstSide ? r.left - xo : r.right + xo, p - (fm.ascent + fm.descent) / 2, axisPaint);
            else c.drawText(s, p, firstSide ? r.top - yo - fm.descent : r.bottom + yo - fm.ascent, axisPaint);
        }
        if (a.isDrawAxisLineEnabled()) {
            // This stub always draws the axis line in a fixed grey, whereas MPAndroidChart's axis
            // renderers use the axis's own configured axis-line colour.
            linePaint.setColor(0xFF808080);
            if (vertical) c.drawLine(firstSide ? r.left : r.right, r.top, firstSide ? r.left : r.right, r.bottom, linePaint);
            else c.drawLine(r.left, firstSide ? r.top : r.bottom, r.right, firstSide ? r.top : r.bottom, linePaint);
        }
    }

    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        RectF r = mViewPortHandler.getContentRect();
        if (mData == null || !r.contains(x, y)) return null;
        float f = horizontal ? (r.bottom - y) / r.height() : (x - r.left) / r.width();
        float xv = xAxis.getAxisMinimum() + f * (xAxis.getAxisMaximum() - xAxis.getAxisMinimum());
        Highlight best = null;
        float dist = Float.MAX_VALUE;
        for (int s = 0; s < mData.getDataSets().size(); s++) {
            BarDataSet ds = mData.getDataSets().get(s);
            for (int i = 0; i < ds.getEntryCount(); i++) {
                BarEntry e = ds.getEntryForIndex(i);
                if (Math.abs(e.getX() - xv) < dist) {
                    dist = Math.abs(e.getX() - xv);
                    best = new Highlight(e.getX(), e.getY(), s);
                }
            }
        }
        return best;
    }
}
