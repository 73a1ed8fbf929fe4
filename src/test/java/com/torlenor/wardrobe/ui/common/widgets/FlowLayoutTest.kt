/*
 * Lays out five 40×10 children in a 100-px-wide FlowLayout and checks wrapping, collapsing to one
 * line, and re-expanding. Each pass runs measure and then layout with an exact width and an
 * unspecified height.
 */
package com.torlenor.wardrobe.ui.common.widgets

import android.app.Application
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup.MarginLayoutParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FlowLayoutTest {

    /** Filter options wrap into rows; collapsed to one line, the rest is hidden and an expand button is needed. */
    @Test
    fun wrapsChildrenAndCollapsesToMaxLines() {
        val flow = FlowLayout(RuntimeEnvironment.getApplication())
        // Only two 40-px children fit in 100 px, so the five children wrap into rows of 2, 2 and
        // 1.
        repeat(5) { flow.addView(View(flow.context), MarginLayoutParams(40, 10)) }
        val layout = {
            flow.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            flow.layout(0, 0, 100, flow.measuredHeight)
        }
        layout()
        // Three rows of 10 px give a height of 30; child 1 sits next to child 0 at x = 40, and
        // child 2 starts the second row at y = 10.
        assertEquals(30, flow.measuredHeight)
        assertEquals(40, flow.getChildAt(1).left)
        assertEquals(10, flow.getChildAt(2).top)
        flow.setMaxLines(1)
        layout()
        // With one line allowed, the height drops to 10, and child 4, on the hidden third row, is
        // laid out with zero width.
        assertEquals(10, flow.measuredHeight)
        assertEquals(0, flow.getChildAt(4).width)
        assertTrue(flow.needsExpandButton())
        flow.setExpanded(true)
        layout()
        assertEquals(30, flow.measuredHeight)
        // Once expanded, all three rows are laid out again, which puts child 4 back on the third
        // row at y = 20.
        assertEquals(20, flow.getChildAt(4).top)
    }
}
