// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by any registry here: only the members this app calls.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    /**
     * There are only two positions here. MPAndroidChart also has BOTH_SIDED, TOP_INSIDE and
     * BOTTOM_INSIDE.
     */
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;

    public XAxis() { mYOffset = 4f; }

    public XAxisPosition getPosition() { return position; }
    public void setPosition(XAxisPosition p) { position = p; }
}
