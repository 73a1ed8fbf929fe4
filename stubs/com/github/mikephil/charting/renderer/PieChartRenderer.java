// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by any registry here: only the members this app calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class PieChartRenderer extends DataRenderer {
    protected final PieChart mChart;
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG), mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG),
            mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG), mValueLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChartRenderer(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mValueLinePaint.setStyle(Paint.Style.STROKE);
    }

    private float holeRadius() { return mChart.isDrawHoleEnabled() ? mChart.getRadius() * mChart.getHoleRadius() / 100f : 0f; }

    protected Path slicePath(float start, float sweep, float radius, float hole, float space) {
        MPPointF c = mChart.getCenterCircleBox();
        Path p = new Path();
        if (sweep >= 359.99f) {
            p.addCircle(c.x, c.y, radius, Path.Direction.CW);
            if (hole > 0) p.addCircle(c.x, c.y, hole, Path.Direction.CCW);
            return p;
        }
        float gap = (float) Math.toDegrees(space / radius);
        if (sweep - gap <= 0) return p;
        p.arcTo(new RectF(c.x - radius, c.y - radius, c.x + radius, c.y + radius), start + gap / 2, sweep - gap);
        float mid = (float) Math.toRadians(start + sweep / 2);
        float inner = hole > 0 ? hole : space > 0 && sweep < 180 ? space / (2 * (float) Math.sin(Math.toRadians(sweep / 2))) : 0;
        float innerGap = hole > 0 ? (float) Math.toDegrees(space / hole) : sweep;
        if (hole > 0 && sweep - innerGap > 0)
            p.arcTo(new RectF(c.x - hole, c.y - hole, c.x + hole, c.y + hole), start + sweep - innerGap / 2, -(sweep - innerGap));
        else p.lineTo(c.x + inner * (float) Math.cos(mid), c.y + inner * (float) Math.sin(mid));
        p.close();
        return p;
    }

    @Override
    public void drawData(Canvas c) {
        PieData data = mChart.getData();
        if (data == null) return;
        PieDataSet ds = data.getDataSet();
        float[] angles = mChart.getDrawAngles();
        float start = mChart.getRotationAngle(), r = mChart.getRadius(), hole = holeRadius(), phase = mAnimator.getPhaseY(), visible = 0;
        for (float a : angles) if (a > 0) visible++;
        float space = visible > 1 ? Utils.convertDpToPixel(ds.getSliceSpace()) : 0;
        for (int i = 0; i < angles.length; i++) {
            float sweep = angles[i] * phase;
            if (sweep > 0) {
                mRenderPaint.setColor(ds.getColor(i));
                c.drawPath(slicePath(start, sweep, r, hole, space), mRenderPaint);
            }
            start += sweep;
        }
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        PieData data = mChart.getData();
        if (data == null) return;
        PieDataSet ds = data.getDataSet();
        float[] angles = mChart.getDrawAngles(), absolute = mChart.getAbsoluteAngles();
        float phase = mAnimator.getPhaseY(), r = mChart.getRadius() + Utils.convertDpToPixel(ds.getSelectionShift());
        for (Highlight h : indices) {
            int i = (int) h.getX();
            // The selected slice is redrawn with the full slice space even when only one slice is
            // visible, whereas the library drops the space in that case, as drawData here does.
            if (i < 0 || i >= angles.length || angles[i] <= 0) continue;
            mRenderPaint.setColor(ds.getColor(i));
            c.drawPath(slicePath(mChart.getRotationAngle() + (absolute[i] - angles[i]) * phase, angles[i] * phase, r, holeRadius(),
                    Utils.convertDpToPixel(ds.getSliceSpace())), mRenderPaint);
        }
    }

    @Override
    public void drawExtras(Canvas c) {
        // Only the hole and the transparent ring are drawn; the library's drawExtras also draws
        // the chart's center text, which this stub never renders.
        if (!mChart.isDrawHoleEnabled() || mChart.getData() == null) return;
        MPPointF ctr = mChart.getCenterCircleBox();
        float hole = holeRadius(), ring = mChart.getRadius() * mChart.getTransparentCircleRadius() / 100f;
        mHolePaint.setColor(mChart.getHoleColor());
        if (Color.alpha(mChart.getHoleColor()) > 0) c.drawCircle(ctr.x, ctr.y, hole, mHolePaint);
        int ringColor = mChart.getTransparentCircleColor();
        // The ring keeps its colour's alpha unchanged, while the library scales the transparent
        // circle's alpha by the animation phase.
        if (ring > hole && Color.alpha(ringColor) > 0) {
            Path p = new Path();
            p.addCircle(ctr.x, ctr.y, ring, Path.Direction.CW);
            p.addCircle(ctr.x, ctr.y, hole, Path.Direction.CCW);
            mHolePaint.setColor(ringColor);
            c.drawPath(p, mHolePaint);
        }
    }

    private boolean valuesOutside(PieDataSet ds) {
        return ds.isDrawValuesEnabled() && ds.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
    }

    private String valueText(PieData data, int i) {
        PieDataSet ds = data.getDataSet();
        PieEntry e = ds.getEntryForIndex(i);
        float sum = data.getYValueSum(), v = mChart.isUsePercentValuesEnabled() && sum != 0 ? e.getY() / sum * 100f : e.getY();
        return (ds.getValueFormatter() != null ? ds.getValueFormatter() : DEFAULT_FORMATTER).getPieLabel(v, e);
    }

    private float labelRadius(float r) { return mChart.isDrawHoleEnabled() ? r * (1 + mChart.getHoleRadius() / 100f) / 2 : r * 0.6f; }

    public float getRadiusFittingValues(float radius, RectF box) {
        PieData data = mChart.getData();
        if (data == null || !valuesOutside(data.getDataSet())) return radius;
        PieDataSet ds = data.getDataSet();
        mValuePaint.setTextSize(Utils.convertDpToPixel(ds.getValueTextSize()));
        float tw = 0, th = mValuePaint.getFontSpacing() * (mChart.isDrawEntryLabelsEnabled() ? 2 : 1), k = labelRadius(1f);
        for (int i = 0; i < ds.getEntryCount(); i++) {
            tw = Math.max(tw, mValuePaint.measureText(valueText(data, i)));
            if (mChart.isDrawEntryLabelsEnabled() && ds.getEntryForIndex(i).getLabel() != null)
                tw = Math.max(tw, mValuePaint.measureText(ds.getEntryForIndex(i).getLabel()));
        }
        float rw = (box.width() / 2 - tw - Utils.convertDpToPixel(2f)) / (1 + k * (ds.getValueLinePart1Length() + ds.getValueLinePart2Length()));
        float rh = (box.height() / 2 - th / 2) / (1 + k * ds.getValueLinePart1Length());
        return Math.max(0f, Math.min(radius, Math.min(rw, rh)));
    }

    @Override
    public void drawValues(Canvas c) {
        PieData data = mChart.getData();
        if (data == null) return;
        PieDataSet ds = data.getDataSet();
        boolean values = ds.isDrawValuesEnabled(), labels = mChart.isDrawEntryLabelsEnabled();
        if (!values && !labels) return;
        // Entry labels are drawn with the value paint's colour and size, so the chart's entry
        // label colour and text size have no effect here, unlike the library.
        mValuePaint.setColor(ds.getValueTextColor());
        mValuePaint.setTextSize(Utils.convertDpToPixel(ds.getValueTextSize()));
        mValueLinePaint.setStrokeWidth(Utils.convertDpToPixel(ds.getValueLineWidth()));
        Paint.FontMetrics fm = mValuePaint.getFontMetrics();
        float lh = fm.descent - fm.ascent;
        MPPointF ctr = mChart.getCenterCircleBox();
        float[] angles = mChart.getDrawAngles();
        float start = mChart.getRotationAngle(), r = mChart.getRadius(), hole = holeRadius(), lr = labelRadius(r), phase = mAnimator.getPhaseY();
        boolean outside = valuesOutside(ds);
        for (int i = 0; i < angles.length; i++) {
            float sweep = angles[i] * phase, mid = start + sweep / 2;
            start += sweep;
            if (sweep <= 0) continue;
            float cos = (float) Math.cos(Math.toRadians(mid)), sin = (float) Math.sin(Math.toRadians(mid)), x, y;
            // Only the y value position is checked, so labels follow the values inside or outside
            // the slice; the library places entry labels by the separate x value position.
            if (outside) {
                float r0 = (r - hole) * ds.getValueLinePart1OffsetPercentage() / 100f + hole, r1 = r + lr * ds.getValueLinePart1Length();
                float x1 = ctr.x + r1 * cos, dir = cos >= 0 ? 1 : -1;
                y = ctr.y + r1 * sin;
                x = x1 + dir * lr * ds.getValueLinePart2Length();
                mValueLinePaint.setColor(ds.isUsingSliceColorAsValueLineColor() ? ds.getColor(i) : ds.getValueLineColor());
                if (Color.alpha(mValueLinePaint.getColor()) > 0)
                    c.drawPath(linePath(ctr.x + r0 * cos, ctr.y + r0 * sin, x1, y, x), mValueLinePaint);
                x += dir * Utils.convertDpToPixel(2f);
                mValuePaint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
            } else {
                x = ctr.x + lr * cos;
                y = ctr.y + lr * sin;
                mValuePaint.setTextAlign(Paint.Align.CENTER);
            }
            String value = values ? valueText(data, i) : null, label = labels ? ds.getEntryForIndex(i).getLabel() : null;
            float base = y - (fm.ascent + fm.descent) / 2 - (value != null && label != null ? lh / 2 : 0);
            if (label != null) {
                c.drawText(label, x, base, mValuePaint);
                base += lh;
            }
            if (value != null) c.drawText(value, x, base, mValuePaint);
        }
    }

    private static Path linePath(float x0, float y0, float x1, float y1, float x2) {
        Path p = new Path();
        p.moveTo(x0, y0);
        p.lineTo(x1, y1);
        p.lineTo(x2, y1);
        return p;
    }
}
