// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by any registry here: only the members this app calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChartRenderer extends DataRenderer {
    protected final BarChart mChart;
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG), mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChartRenderer(BarChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    protected RectF barRect(BarEntry e, float barWidth, boolean fullHeight) {
        float[] p = {e.getX() - barWidth / 2, fullHeight ? mChart.getAxisLeft().getAxisMaximum() : e.getY() * mAnimator.getPhaseY(),
                e.getX() + barWidth / 2, fullHeight ? mChart.getAxisLeft().getAxisMinimum() : 0f};
        mChart.pointValuesToPixel(p);
        return new RectF(Math.min(p[0], p[2]), Math.min(p[1], p[3]), Math.max(p[0], p[2]), Math.max(p[1], p[3]));
    }

    @Override
    public void drawData(Canvas c) {
        BarData d = mChart.getData();
        if (d == null) return;
        c.save();
        c.clipRect(mViewPortHandler.getContentRect());
        for (BarDataSet s : d.getDataSets())
            for (int i = 0; i < s.getEntryCount(); i++) {
                if (mChart.isDrawBarShadowEnabled()) {
                    // The shadow color is fixed here, while MPAndroidChart reads it from the data
                    // set's bar shadow color, whose default is this same gray.
                    mRenderPaint.setColor(0xFFD7D7D7);
                    c.drawRect(barRect(s.getEntryForIndex(i), d.getBarWidth(), true), mRenderPaint);
                }
                mRenderPaint.setColor(s.getColor(i));
                c.drawRect(barRect(s.getEntryForIndex(i), d.getBarWidth(), false), mRenderPaint);
            }
        c.restore();
    }

    @Override
    public void drawValues(Canvas c) {
        BarData d = mChart.getData();
        if (d == null) return;
        float pad = Utils.convertDpToPixel(4f);
        for (BarDataSet s : d.getDataSets()) {
            if (!s.isDrawValuesEnabled()) continue;
            ValueFormatter f = s.getValueFormatter() != null ? s.getValueFormatter() : DEFAULT_FORMATTER;
            mValuePaint.setColor(s.getValueTextColor());
            mValuePaint.setTextSize(Utils.convertDpToPixel(s.getValueTextSize()));
            Paint.FontMetrics fm = mValuePaint.getFontMetrics();
            for (int i = 0; i < s.getEntryCount(); i++) {
                BarEntry e = s.getEntryForIndex(i);
                RectF r = barRect(e, d.getBarWidth(), false);
                String text = f.getFormattedValue(e.getY());
                boolean neg = e.getY() < 0;
                // Values always sit beyond the bar's end here, while MPAndroidChart checks
                // isDrawValueAboveBarEnabled and can place them inside the bar.
                if (mChart.isHorizontal()) {
                    mValuePaint.setTextAlign(neg ? Paint.Align.RIGHT : Paint.Align.LEFT);
                    c.drawText(text, neg ? r.left - pad : r.right + pad, r.centerY() - (fm.ascent + fm.descent) / 2, mValuePaint);
                } else {
                    mValuePaint.setTextAlign(Paint.Align.CENTER);
                    c.drawText(text, r.centerX(), neg ? r.bottom + pad - fm.ascent : r.top - pad - fm.descent, mValuePaint);
                }
            }
        }
    }

    @Override
    public void drawExtras(Canvas c) {}

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        BarData d = mChart.getData();
        if (d == null) return;
        // The highlight color is fixed here, while MPAndroidChart uses each data set's highlight
        // color and alpha, whose defaults give this same black at alpha 120.
        mRenderPaint.setColor(0x78000000);
        for (Highlight h : indices) {
            if (h.getDataSetIndex() >= d.getDataSets().size()) continue;
            BarDataSet s = d.getDataSets().get(h.getDataSetIndex());
            for (int i = 0; i < s.getEntryCount(); i++)
                if (s.getEntryForIndex(i).getX() == h.getX()) c.drawRect(barRect(s.getEntryForIndex(i), d.getBarWidth(), false), mRenderPaint);
        }
    }
}
