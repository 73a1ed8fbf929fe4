// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by any registry here: only the members this app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Highlight;

public class PieData extends ChartData<PieDataSet> {
    public PieData(PieDataSet dataSet) { super(dataSet); }

    public PieDataSet getDataSet() { return mDataSets.get(0); }

    public float getYValueSum() {
        float sum = 0f;
        for (int i = 0; i < getDataSet().getEntryCount(); i++) sum += Math.abs(getDataSet().getEntryForIndex(i).getY());
        return sum;
    }

    @Override
    public Entry getEntryForHighlight(Highlight h) {
        int i = (int) h.getX();
        // An out-of-range index gives null here; MPAndroidChart throws.
        return i >= 0 && i < getDataSet().getEntryCount() ? getDataSet().getEntryForIndex(i) : null;
    }
}
