// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by any registry here: only the members this app calls.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {
    public enum ValuePosition { INSIDE_SLICE, OUTSIDE_SLICE }

    private float sliceSpace, selectionShift = 18f, valueLinePart1OffsetPercentage = 75f, valueLinePart1Length = 0.3f,
            valueLinePart2Length = 0.4f, valueLineWidth = 1f;
    private ValuePosition xValuePosition = ValuePosition.INSIDE_SLICE, yValuePosition = ValuePosition.INSIDE_SLICE;
    private int valueLineColor = 0xFF000000;
    private boolean usingSliceColorAsValueLineColor;

    public PieDataSet(List<PieEntry> entries, String label) { super(entries, label); }

    public float getSliceSpace() { return sliceSpace; }
    /**
     * Clamps to 0 to 20 as MPAndroidChart does, but keeps dp; the library stores the clamped value
     * in pixels, as its setSelectionShift also does.
     */
    public void setSliceSpace(float dp) { sliceSpace = Math.max(0f, Math.min(20f, dp)); }
    public float getSelectionShift() { return selectionShift; }
    public void setSelectionShift(float dp) { selectionShift = dp; }
    public ValuePosition getXValuePosition() { return xValuePosition; }
    public void setXValuePosition(ValuePosition p) { xValuePosition = p; }
    public ValuePosition getYValuePosition() { return yValuePosition; }
    public void setYValuePosition(ValuePosition p) { yValuePosition = p; }
    public float getValueLinePart1OffsetPercentage() { return valueLinePart1OffsetPercentage; }
    public void setValueLinePart1OffsetPercentage(float p) { valueLinePart1OffsetPercentage = p; }
    public float getValueLinePart1Length() { return valueLinePart1Length; }
    public void setValueLinePart1Length(float l) { valueLinePart1Length = l; }
    public float getValueLinePart2Length() { return valueLinePart2Length; }
    public void setValueLinePart2Length(float l) { valueLinePart2Length = l; }
    public float getValueLineWidth() { return valueLineWidth; }
    public void setValueLineWidth(float dp) { valueLineWidth = dp; }
    public int getValueLineColor() { return valueLineColor; }
    public void setValueLineColor(int color) { valueLineColor = color; }
    public boolean isUsingSliceColorAsValueLineColor() { return usingSliceColorAsValueLineColor; }
    public void setUsingSliceColorAsValueLineColor(boolean b) { usingSliceColorAsValueLineColor = b; }
}
