// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by any registry here: only the members this app calls.
package com.github.mikephil.charting.components;

public class LegendEntry {
    public String label;
    public Legend.LegendForm form;
    public float formSize;
    public int formColor;

    /**
     * MPAndroidChart's constructor also takes a line width and a dash effect before the color.
     */
    public LegendEntry(String label, Legend.LegendForm form, float formSize, int formColor) {
        this.label = label;
        this.form = form;
        this.formSize = formSize;
        this.formColor = formColor;
    }
}
