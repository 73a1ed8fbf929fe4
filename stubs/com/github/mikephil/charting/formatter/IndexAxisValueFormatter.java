// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by any registry here: only the members this app calls.
package com.github.mikephil.charting.formatter;

import java.util.Collection;

public class IndexAxisValueFormatter extends ValueFormatter {
    private final String[] values;

    public IndexAxisValueFormatter(Collection<String> values) { this.values = values.toArray(new String[0]); }

    @Override
    public String getFormattedValue(float value) {
        int i = Math.round(value);
        // MPAndroidChart needs the rounded and truncated value to agree; this stub allows 0.01
        // off.
        return i < 0 || i >= values.length || Math.abs(value - i) > 0.01f ? "" : values[i];
    }
}
