// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by any registry here: only the members this app calls.
package com.github.mikephil.charting.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.PieChart;

/**
 * Unlike MPAndroidChart, where this class is abstract and pie rotation lives in a pie-specific
 * subclass, this stub itself rotates a PieChart on drag. It never reports drag or zoom, so
 * onChartScale and onChartTranslate are never called.
 */
public class ChartTouchListener extends GestureDetector.SimpleOnGestureListener {
    public enum ChartGesture { NONE, ROTATE, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING }

    protected final Chart<?> mChart;
    protected final GestureDetector mGestureDetector;
    protected ChartGesture mLastGesture = ChartGesture.NONE;
    private float lastAngle;

    public ChartTouchListener(Chart<?> chart) {
        mChart = chart;
        mGestureDetector = new GestureDetector(chart.getContext(), this);
    }

    public boolean onTouch(MotionEvent e) {
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mLastGesture = ChartGesture.NONE;
            if (l != null) l.onChartGestureStart(e, mLastGesture);
        }
        mGestureDetector.onTouchEvent(e);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && l != null) l.onChartGestureEnd(e, mLastGesture);
        return true;
    }

    private PieChart rotatable() {
        return mChart instanceof PieChart && ((PieChart) mChart).isRotationEnabled() ? (PieChart) mChart : null;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (rotatable() != null) lastAngle = rotatable().getAngleForPoint(e.getX(), e.getY());
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        PieChart p = rotatable();
        if (p == null) return false;
        float a = p.getAngleForPoint(e2.getX(), e2.getY());
        p.setRotationAngle(p.getRotationAngle() + a - lastAngle);
        lastAngle = a;
        mLastGesture = ChartGesture.ROTATE;
        if (p.getParent() != null) p.getParent().requestDisallowInterceptTouchEvent(true);
        p.invalidate();
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        mLastGesture = ChartGesture.SINGLE_TAP;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) l.onChartSingleTapped(e);
        if (mChart.isHighlightPerTapEnabled()) mChart.highlightTouch(e.getX(), e.getY());
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        mLastGesture = ChartGesture.DOUBLE_TAP;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) l.onChartDoubleTapped(e);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        mLastGesture = ChartGesture.LONG_PRESS;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) l.onChartLongPressed(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        mLastGesture = ChartGesture.FLING;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) l.onChartFling(e1, e2, velocityX, velocityY);
        return true;
    }
}
