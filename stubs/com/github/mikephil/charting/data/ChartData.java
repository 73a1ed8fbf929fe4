// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by any registry here: only the members this app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {
    protected final List<T> mDataSets;

    @SafeVarargs
    protected ChartData(T... dataSets) { mDataSets = new ArrayList<>(Arrays.asList(dataSets)); }

    public List<T> getDataSets() { return mDataSets; }

    public void setValueFormatter(ValueFormatter f) { for (T s : mDataSets) s.setValueFormatter(f); }

    public void setDrawValues(boolean enabled) { for (T s : mDataSets) s.setDrawValues(enabled); }

    public float getXMin() { return extreme(true, false); }
    public float getXMax() { return extreme(true, true); }
    public float getYMin() { return extreme(false, false); }
    public float getYMax() { return extreme(false, true); }

    private float extreme(boolean x, boolean max) {
        float r = max ? -Float.MAX_VALUE : Float.MAX_VALUE;
        for (T s : mDataSets) r = max ? Math.max(r, s.extreme(x, true)) : Math.min(r, s.extreme(x, false));
        return Math.abs(r) == Float.MAX_VALUE ? 0f : r;
    }

    /**
     * Only an entry whose x equals the highlight's exactly is matched here, and y is ignored.
     * MPAndroidChart searches the data set by x and y for the closest entry.
     */
    public Entry getEntryForHighlight(Highlight h) {
        if (h.getDataSetIndex() >= mDataSets.size()) return null;
        T s = mDataSets.get(h.getDataSetIndex());
        for (int i = 0; i < s.getEntryCount(); i++) if (s.getEntryForIndex(i).getX() == h.getX()) return s.getEntryForIndex(i);
        return null;
    }
}
