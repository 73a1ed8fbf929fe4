// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by any registry here: only the members this app calls.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) { this(x, y, null); }

    public BarEntry(float x, float y, Object data) { super(x, y, data); }
}
