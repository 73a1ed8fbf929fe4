// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by any registry here: only the members this app calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.PieEntry;
import java.text.NumberFormat;

public abstract class ValueFormatter {
    /**
     * Rounds to one decimal with the locale's format; MPAndroidChart returns
     * String.valueOf(value).
     */
    public String getFormattedValue(float value) {
        NumberFormat f = NumberFormat.getNumberInstance();
        f.setMaximumFractionDigits(1);
        return f.format(value);
    }

    public String getPieLabel(float value, PieEntry pieEntry) { return getFormattedValue(value); }
}
