// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by any registry here: only the members this app calls.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    @Override
    public void calculate(float dataMin, float dataMax) {
        float range = Math.abs(dataMax - dataMin);
        if (range == 0f) range = 1f;
        // All-equal values give a pad of 0.1 each way here; MPAndroidChart first widens the range
        // by 1 each way, then pads it by 10%.
        super.calculate(dataMin - range * 0.1f, dataMax + range * 0.1f);
    }
}
