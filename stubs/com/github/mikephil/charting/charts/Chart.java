// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by any registry here: only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.renderer.LegendRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Extends View here, while MPAndroidChart's Chart extends ViewGroup.
 */
public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    protected T mData;
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final ChartAnimator mAnimator = new ChartAnimator();
    protected final Legend mLegend = new Legend();
    protected final Description mDescription = new Description();
    protected LegendRenderer mLegendRenderer;
    protected DataRenderer mRenderer;
    protected Highlight[] mIndicesToHighlight;
    protected boolean mHighLightPerTapEnabled = true;
    protected float mMinOffset = 5f;
    protected OnChartValueSelectedListener mSelectionListener;
    protected OnChartGestureListener mGestureListener;
    protected final ChartTouchListener mChartTouchListener;
    private final float[] extraOffsets = new float[4];
    private final Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) { this(context, null); }

    public Chart(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLegendRenderer = new LegendRenderer(mViewPortHandler, mLegend);
        mChartTouchListener = new ChartTouchListener(this);
        infoPaint.setColor(0xFFF7BD33);
        infoPaint.setTextAlign(Paint.Align.CENTER);
        infoPaint.setTextSize(Utils.convertDpToPixel(12f));
    }

    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        calculateOffsets();
        invalidate();
    }

    public T getData() { return mData; }

    public void clear() {
        mData = null;
        mIndicesToHighlight = null;
        invalidate();
    }

    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs == null || highs.length == 0 ? null : highs;
        invalidate();
    }

    public void highlightTouch(float x, float y) {
        Highlight h = getHighlightByTouchPoint(x, y);
        Highlight old = mIndicesToHighlight == null ? null : mIndicesToHighlight[0];
        if (h == null || old != null && old.getX() == h.getX() && old.getDataSetIndex() == h.getDataSetIndex()) {
            highlightValues(null);
            if (mSelectionListener != null) mSelectionListener.onNothingSelected();
        } else {
            highlightValues(new Highlight[]{h});
            if (mSelectionListener != null) mSelectionListener.onValueSelected(mData.getEntryForHighlight(h), h);
        }
    }

    public abstract Highlight getHighlightByTouchPoint(float x, float y);

    public Description getDescription() { return mDescription; }
    public Legend getLegend() { return mLegend; }
    public DataRenderer getRenderer() { return mRenderer; }
    public void setRenderer(DataRenderer renderer) { if (renderer != null) mRenderer = renderer; }
    public ViewPortHandler getViewPortHandler() { return mViewPortHandler; }
    public ChartAnimator getAnimator() { return mAnimator; }
    public boolean isHighlightPerTapEnabled() { return mHighLightPerTapEnabled; }
    public void setHighlightPerTapEnabled(boolean enabled) { mHighLightPerTapEnabled = enabled; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { mSelectionListener = l; }
    public OnChartGestureListener getOnChartGestureListener() { return mGestureListener; }
    public void setOnChartGestureListener(OnChartGestureListener l) { mGestureListener = l; }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = Utils.convertDpToPixel(left);
        extraOffsets[1] = Utils.convertDpToPixel(top);
        extraOffsets[2] = Utils.convertDpToPixel(right);
        extraOffsets[3] = Utils.convertDpToPixel(bottom);
    }

    protected void calcMinMax() {}

    protected void addAxisOffsets(float[] offsets) {}

    protected void drawAxes(Canvas c) {}

    protected void calculateOffsets() {
        mViewPortHandler.setChartDimens(getWidth(), getHeight());
        if (mData != null) calcMinMax();
        mLegendRenderer.computeLegend(mData);
        float[] off = new float[4];
        for (int i = 0; i < 4; i++) off[i] = extraOffsets[i] + Utils.convertDpToPixel(mMinOffset);
        // Legend space is only reserved above or below the content. MPAndroidChart also reserves
        // left or right space for a vertical legend, which this stub ignores.
        if (mLegend.isEnabled() && !mLegend.isDrawInsideEnabled()) {
            float h = mLegend.mNeededHeight + Utils.convertDpToPixel(mLegend.getYOffset());
            if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) off[3] += h;
            else if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) off[1] += h;
        }
        if (mData != null) addAxisOffsets(off);
        mViewPortHandler.restrainViewPort(off[0], off[1], off[2], off[3]);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculateOffsets();
    }

    @Override
    protected void onDraw(Canvas c) {
        if (mData == null) {
            c.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, infoPaint);
            return;
        }
        calculateOffsets();
        drawAxes(c);
        mRenderer.drawData(c);
        if (mIndicesToHighlight != null) mRenderer.drawHighlighted(c, mIndicesToHighlight);
        mRenderer.drawExtras(c);
        mRenderer.drawValues(c);
        mLegendRenderer.renderLegend(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mData != null && mChartTouchListener.onTouch(event);
    }
}
